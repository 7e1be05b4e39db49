package com.calvevel.app.useraccount

import androidx.lifecycle.MutableLiveData
import com.calvevel.account.utils.extension.login
import com.calvevel.app.useraccount.data.State

/**
 * Attempts to log in and updates [data] with the result.
 *
 * @param data The mutable live data to store the login outcome.
 * @param model The [AuthViewModel] used to access the authentication service.
 */
suspend fun loginStateBlock(data: MutableLiveData<State<Unit>>, model: AuthViewModel) {
    // setValue requires the main thread, so this must be called from a main-thread coroutine.
    try {
        val authenticationService = model.authenticationService
        authenticationService.login()
        data.value = State.Success(Unit)
    } catch (e: Exception) {
        data.value = State.Error(e)
    } finally {
        // This runs after Success or Error, so observers always see Complete as the final value.
        data.value = State.Complete()
    }
}
