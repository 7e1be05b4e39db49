/*
 * Read-write access to the saved authorization state and its issuer.
 */
package com.calvevel.account.repository.authentication

import net.openid.appauth.AuthState

interface IAuthStateRepository {
    var state: AuthState?
    var issuer: String?
}
