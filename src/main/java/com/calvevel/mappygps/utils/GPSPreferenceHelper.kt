/*
 * Offers typed access to a private SharedPreferences file: get picks the getter from the reified
 * type, set picks the putter from the runtime type, and other types throw.
 */
package com.calvevel.mappygps.utils

import android.content.Context
import android.content.SharedPreferences

object GPSPreferenceHelper {

    const val PREFS_NAME = "com.calvevel.mappygps.utils.GPSPreferenceHelper"

    /**
     * Applies all the lambda's edits with one asynchronous apply.
     */
    private inline fun SharedPreferences.editPrefs(operation: (SharedPreferences.Editor) -> Unit) {
        val editor = edit()
        operation(editor)
        editor.apply()
    }

    fun defaultPrefs(context: Context): SharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * A missing or wrongly typed default falls back to -1 or false, so get<Int>("k") with nothing
     * stored returns -1.
     */
    inline fun <reified T> SharedPreferences.get(key: String, defaultValue: T? = null): T {
        return when (T::class) {
            String::class -> getString(key, defaultValue as? String ?: "") as T
            Int::class -> getInt(key, defaultValue as? Int ?: -1) as T
            Boolean::class -> getBoolean(key, defaultValue as? Boolean ?: false) as T
            Float::class -> getFloat(key, defaultValue as? Float ?: -1f) as T
            Long::class -> getLong(key, defaultValue as? Long ?: -1) as T
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    fun SharedPreferences.set(key: String, value: Any?) {
        // A null value matches the String? branch, so it always goes through putString.
        when (value) {
            is String? -> editPrefs { it.putString(key, value) }
            is Int -> editPrefs { it.putInt(key, value) }
            is Boolean -> editPrefs { it.putBoolean(key, value) }
            is Float -> editPrefs { it.putFloat(key, value) }
            is Long -> editPrefs { it.putLong(key, value) }
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }
}
