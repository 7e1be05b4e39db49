/*
 * Loads preferences through the view model and posts them to the given LiveData as Success or
 * Error, then Complete.
 */
package com.calvevel.app.useraccount

import androidx.lifecycle.MutableLiveData
import com.calvevel.account.model.Preferences
import com.calvevel.app.useraccount.data.State

internal class FetchPreferencesStateLiveData(
    private val liveData: MutableLiveData<State<Preferences>>,
    private val model: AuthViewModel
) {

    suspend fun execute() {
        try {
            val preferences: Preferences = model.loadPreferences()
            // Complete replaces this value right after, so observers must read the data from this
            // emission.
            liveData.value = State.Success(preferences)
        } catch (e: Exception) {
            liveData.value = State.Error(e)
        } finally {
            liveData.value = State.Complete()
        }
    }
}
