/*
 * Names the Authorization header and the Bearer scheme used to build bearer credentials.
 */
package com.calvevel.account.network

internal object AppAuthHeaders {

    // Headers
    const val HEADER_AUTHORIZATION = "Authorization"

    // Authentication schemes
    const val BEARER               = "Bearer"
}
