/*
 * Reduces an AppAuth AuthState to a login flag and its authorization error. Equality uses only
 * these two values, so wrappers of different states can compare equal.
 */
package com.calvevel.account.model

import net.openid.appauth.AuthState

class AuthenticationState(
    state: AuthState? = null,
) {
    /**
     * A null state counts as logged out.
     */
    val isLoggedIn = state?.isAuthorized ?: false
    val error: Exception? = state?.authorizationException

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AuthenticationState) return false

        if (isLoggedIn != other.isLoggedIn) return false
        if (error != other.error) return false

        return true
    }

    override fun hashCode(): Int {
        var result = isLoggedIn.hashCode()
        result = 31 * result + (error?.hashCode() ?: 0)
        return result
    }
}
