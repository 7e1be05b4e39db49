/*
 * Loads the user through the view model and posts it to the given LiveData as Success or Error,
 * then Complete.
 */
package com.calvevel.app.useraccount

import androidx.lifecycle.MutableLiveData
import com.calvevel.account.model.User
import com.calvevel.app.useraccount.data.State

internal class FetchUserInfoStateLiveData(
    private val liveData: MutableLiveData<State<User>>,
    private val model: AuthViewModel
) {

    suspend fun execute() {
        try {
            val user: User = model.loadUser()
            liveData.value = State.Success(user)
        } catch (e: Exception) {
            // Any Exception from loadUser ends up here instead of reaching the caller's coroutine.
            liveData.value = State.Error(e)
        } finally {
            liveData.value = State.Complete()
        }
    }
}
