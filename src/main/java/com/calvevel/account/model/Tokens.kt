package com.calvevel.account.model

/**
 * Represent application tokens.
 *
 * @param accessToken access token
 * @param idToken ID token
 *
 */
data class Tokens(val accessToken: String, val idToken: String)
