/*
 * Runs the view model's alert update and reports it through the LiveData as Success with the
 * returned alert, or as Error, then always Complete.
 */
package com.calvevel.app.useraccount

import androidx.lifecycle.MutableLiveData
import com.calvevel.account.model.Alert
import com.calvevel.app.useraccount.data.State

suspend inline fun updateAlertInline(
    liveData: MutableLiveData<State<Alert>>,
    model: AuthViewModel,
    alert: Alert,
) {
    try {
        liveData.setValue(State.Success(model.suspendedUpdateAlert(alert)))
    } catch (e: Exception) {
        liveData.setValue(State.Error(e))
    } finally {
        liveData.setValue(State.Complete())
    }
}
