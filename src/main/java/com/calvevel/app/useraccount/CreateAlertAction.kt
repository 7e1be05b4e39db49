package com.calvevel.app.useraccount

import androidx.lifecycle.MutableLiveData

import com.calvevel.account.model.Alert
import com.calvevel.app.useraccount.data.State

/**
 * Create a new alert and post the resulting states to the given LiveData instance.
 *
 * @param liveData - [MutableLiveData] instance in which data should be loaded
 * @param viewModel - [AuthViewModel] instance used to create API call
 * @param alert - [Alert] instance to create
 *
 */
class CreateAlertAction(private val liveData: MutableLiveData<State<Alert>>,
                        private val viewModel: AuthViewModel,
                        private val alert: Alert) {

    suspend operator fun invoke() {
        // Complete is always posted last, after either Success or Error. Assigning value rather
        // than using postValue means this must run on the main thread.
        try {
            liveData.value = State.Success(viewModel.suspendedCreateAlert(alert))
        } catch (e: Exception) {
            liveData.value = State.Error(e)
        } finally {
            liveData.value = State.Complete()
        }
    }
}
