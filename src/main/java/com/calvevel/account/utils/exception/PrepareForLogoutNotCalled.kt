/*
 * Unchecked exception with a fixed message, thrown without a cause attached.
 */
package com.calvevel.account.utils.exception

class PrepareForLogoutNotCalled : RuntimeException("Missing prepareToLogout call. AuthViewModel#prepareToLogin should be called before login")
