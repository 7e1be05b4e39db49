/*
 * Persists the AppAuth authorization state and the issuer string in a private shared-preferences
 * file. Unlike the list repositories, nothing is cached here. Each read of state parses the stored
 * JSON into a new AuthState, so callers must assign it back after changing it.
 */
package com.calvevel.account.repository.authentication

import android.content.Context
import androidx.core.content.edit
import net.openid.appauth.AuthState

internal class AuthStateRepository(context: Context): IAuthStateRepository {

    companion object {

        private const val preferencesFileName = "CALVEVEL_SHARED_PREFERENCE_AUTHENTICATION"
        private const val authStateKey = "CALVEVEL_SHARED_PREFERENCE_AUTHENTICATION_AUTH_STATE"
        private const val issuerKey = "CALVEVEL_SHARED_PREFERENCE_AUTHENTICATION_ISSUER"
    }

    private val preferences = context.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE)

    override var state: AuthState?
        get() {
            val cached = this.preferences.getString(authStateKey, null) ?: return null
            return AuthState.jsonDeserialize(cached)
        }
        set(value) {
            this.preferences.edit {
                // A null value makes putString remove the key, so later reads return null.
                putString(authStateKey, value?.jsonSerializeString())
            }
        }

    override var issuer: String?
        get() {
            return this.preferences.getString(issuerKey, null)
        }
        set(value) {
            this.preferences.edit {
                putString(issuerKey, value)
            }
        }
}
