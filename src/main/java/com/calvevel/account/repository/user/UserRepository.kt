/*
 * Persists one User as JSON under a fixed key in private shared preferences, keeping an in-memory
 * copy so reads after the first skip parsing.
 */
package com.calvevel.account.repository.user

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.calvevel.account.model.User

class UserRepository(context: Context) : IUserRepository {

    companion object {
        const val preferencesName = "CALVEVEL_SHARED_PREFERENCE_USER"
        const val userKey = "CALVEVEL_SHARED_PREFERENCE_USER_USER"
    }

    private val preferences: SharedPreferences = context.getSharedPreferences(preferencesName, 0)
    private val gson: Gson = Gson()

    // In-memory copy of the stored user, loaded lazily from preferences
    private var cachedUser: User? = null

    override var user: User?
    get() {
        // When the cache is null, every read goes back to preferences, so with no stored user each
        // call reads storage again.
        return cachedUser ?: run {
            val data: String? = preferences.getString(userKey, null)
            if (data != null) {
                cachedUser = gson.fromJson(data, User::class.java)
                cachedUser
            } else {
                null
            }
        }
    }

    set(user) {
        // Setting the cache first lets the getter return the new user at once, even though apply
        // writes to disk asynchronously.
        cachedUser = user
        val data: String? = gson.toJson(user)
        val editor: SharedPreferences.Editor = preferences.edit()
        editor.putString(userKey, data)
        editor.apply()
    }

}
