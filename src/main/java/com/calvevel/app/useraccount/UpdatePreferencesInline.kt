/*
 * Runs the view model's preferences update, publishing Success with its result or Error for any
 * Exception, and then Complete in every case.
 */
package com.calvevel.app.useraccount

import androidx.lifecycle.MutableLiveData
import com.calvevel.account.model.Preferences
import com.calvevel.app.useraccount.data.State

suspend inline fun updatePreferencesInline(
    liveData: MutableLiveData<State<Preferences>>,
    model: AuthViewModel,
    preferences: Preferences,
) {
    try {
        liveData.setValue(State.Success(model.suspendedUpdatePreferences(preferences)))
    } catch (e: Exception) {
        liveData.setValue(State.Error(e))
    } finally {
        liveData.setValue(State.Complete())
    }
}
