/*
 * Keeps the enabled flag in memory and mirrors it in private shared preferences; initialize
 * restores it, reading false if it was never stored.
 */
package com.calvevel.event.storage

import android.content.Context

object EventPreferencesHelper {

    var isEnabled = false
        get
        private set

    private const val PREFERENCES_NAME = "Calvevel.Event"

    private const val KEY_ENABLE = "enable"

    internal fun enable(context: Context, enable: Boolean) {
        isEnabled = enable

        // apply writes asynchronously; the in-memory flag is already updated.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_ENABLE, enable)
                .apply()
    }

    internal fun initialize(context: Context) {
        isEnabled = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_ENABLE, false)
    }
}
