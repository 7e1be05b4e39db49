package com.calvevel.app.useraccount

import androidx.lifecycle.MutableLiveData

import com.calvevel.account.utils.extension.deleteAlert
import com.calvevel.app.useraccount.data.State

/**
 * Delete all the alerts of the user
 *
 * @param liveData - [MutableLiveData] instance in which data should be loaded
 * @param viewModel - [AuthViewModel] instance used to create API call
 *
 */
class DeleteAlertsAction(private val liveData: MutableLiveData<State<Unit>>,
                         private val viewModel: AuthViewModel) {

    suspend operator fun invoke() {
        try {
            // Deletions run one at a time. If one throws, the later alerts are not deleted and
            // local state is kept. With no alerts, local state is still cleared and Success is
            // posted.
            viewModel.alerts.value?.forEach {
                viewModel.userDataService.deleteAlert(it.uuid)
            }
            viewModel.alertRepository.alert = null
            viewModel.alerts.value = null
            liveData.value = State.Success(Unit)
        } catch (e: Exception) {
            liveData.value = State.Error(e)
        } finally {
            liveData.value = State.Complete()
        }
    }
}
