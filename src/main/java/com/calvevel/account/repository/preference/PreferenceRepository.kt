/*
 * Stores one Preferences object as JSON in its own private shared-preferences file. The parsed
 * object is kept in memory after the first successful read or any write. The getter prefers that
 * copy, and the setter overwrites the copy and the stored string together.
 */
package com.calvevel.account.repository.preference

import android.content.Context
import androidx.core.content.edit
import com.google.gson.Gson
import com.calvevel.account.model.Preferences

internal class PreferenceRepository(context: Context): IPreferenceRepository {

    companion object {

        private const val preferencesFileName = "CALVEVEL_SHARED_PREFERENCE_PREFERENCES"
        private const val preferencesKey = "CALVEVEL_SHARED_PREFERENCE_PREFERENCES_PREF"
    }

    private val sharedPreferences = context.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE)
    private val gson = Gson()
    private var preferenceCache: Preferences? = null

    override var preferences: Preferences?
    get() {
        preferenceCache?.let {
            return it
        }
        val cached = this.sharedPreferences.getString(preferencesKey, null) ?: return null
        val value = this.gson.fromJson(cached, Preferences::class.java)

        return value?.also { this.preferenceCache = it }
    }

    set(value) {
        this.preferenceCache = value
        this.sharedPreferences.edit {
            // Writing null stores Gson's JSON null, which parses back to null on the next read.
            putString(preferencesKey, this@PreferenceRepository.gson.toJson(value))
        }
    }
}
