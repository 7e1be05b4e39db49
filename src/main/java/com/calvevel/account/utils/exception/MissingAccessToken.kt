/*
 * Unchecked exception with a fixed message for a null access token.
 */
package com.calvevel.account.utils.exception

class MissingAccessToken : RuntimeException("AccessToken is null.")
