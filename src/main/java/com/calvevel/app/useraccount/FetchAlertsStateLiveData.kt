/*
 * Loads alerts through the view model and posts them to the given LiveData as Success or Error,
 * then Complete.
 */
package com.calvevel.app.useraccount

import androidx.lifecycle.MutableLiveData
import com.calvevel.account.model.Alert
import com.calvevel.app.useraccount.data.State

internal class FetchAlertsStateLiveData(
    private val liveData: MutableLiveData<State<List<Alert>>>,
    private val model: AuthViewModel
) {

    /**
     * Assigning LiveData.value needs the main thread, so run this in a main-dispatcher coroutine.
     */
    suspend fun execute() {
        try {
            val alerts = model.loadAlerts()
            liveData.value = State.Success(alerts)
        } catch (e: Exception) {
            liveData.value = State.Error(e)
        } finally {
            liveData.value = State.Complete()
        }
    }
}
