/*
 * Persists one AccountPreferences object as JSON in a private SharedPreferences file, and reads
 * and writes it through a single property backed by Gson.
 */
package com.calvevel.app.useraccount.data

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

class AccountCustomizationPreferencesDataSource(context: Context) {

    companion object {
        private const val PREFERENCES_FILE = "CALVEVEL_SHARED_CUSTOMIZATION_PREFERENCES"
        /**
         * Resolves to "CALVEVEL_SHARED_CUSTOMIZATION_PREFERENCES_ACCOUNT".
         */
        private const val ACCOUNT_KEY = "${PREFERENCES_FILE}_ACCOUNT"
    }

    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE)

    private val gson = Gson()

    /**
     * Reading returns null when no JSON is stored. Writing null stores Gson's JSON text for null,
     * which reads back as null.
     */
    var account: AccountPreferences?
        get() = preferences.getString(ACCOUNT_KEY, null)?.let {
            gson.fromJson(it, AccountPreferences::class.java)
        }
        set(value) {
            val accountJson = gson.toJson(value)
            preferences.edit().putString(ACCOUNT_KEY, accountJson).apply()
        }

}
