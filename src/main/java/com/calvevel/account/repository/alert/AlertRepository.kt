/*
 * Keeps the account's alert list as one JSON string in a private shared-preferences file, with an
 * in-memory copy so that JSON is parsed only until a list has been loaded. The getter fills that
 * copy lazily, and the setter updates the copy and the stored string together.
 */
package com.calvevel.account.repository.alert

import android.content.Context
import androidx.core.content.edit
import com.google.gson.Gson
import com.calvevel.account.model.Alert

internal class AlertRepository(context: Context): IAlertRepository {

    companion object {

        private const val preferencesFileName = "CALVEVEL_SHARED_PREFERENCE_ALERTS"
        private const val alertsKey = "CALVEVEL_SHARED_PREFERENCE_ALERTS_ALERTS"
    }

    private val preferences = context.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE)
    private val gson = Gson()
    /**
     * Null means nothing has been loaded or stored yet, so each read with a null copy goes back to
     * storage.
     */
    private var alertCache: List<Alert>? = null

    // Concrete list type so Gson keeps the element type when deserializing
    private class AlertList : ArrayList<Alert>()

    override var alert: List<Alert>?
    get() {
        alertCache?.let {
            return it
        }
        val cached = this.preferences.getString(alertsKey, null) ?: return null
        val value = this.gson.fromJson(cached, AlertList::class.java)

        return value?.also { this.alertCache = it }
    }

    set(value) {
        // The copy is set first, so reads see the new value without waiting for the asynchronous
        // write.
        this.alertCache = value
        this.preferences.edit {
            putString(alertsKey, this@AlertRepository.gson.toJson(value))
        }
    }
}
