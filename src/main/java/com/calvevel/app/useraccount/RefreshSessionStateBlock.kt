package com.calvevel.app.useraccount

import androidx.lifecycle.MutableLiveData
import com.calvevel.app.useraccount.data.State
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Obtains fresh session tokens and stores the access token in [data].
 *
 * @param data Mutable live data that will receive the access token or error.
 * @param model The [AuthViewModel] providing access to the authentication service.
 * @param forceRefresh Flag passed on to the token refresh.
 */
suspend fun refreshSessionStateBlock(data: MutableLiveData<State<String>>, model: AuthViewModel, forceRefresh: Boolean) {
    try {
        // The refresh runs on the IO dispatcher. Only the first destructured component is kept,
        // and it is published as the access token.
        val (accessToken) = withContext(Dispatchers.IO) { RefreshTokensAction(model, forceRefresh)() }
        data.value = State.Success(accessToken)
    } catch (e: Exception) {
        data.value = State.Error(e)
    } finally {
        // This runs after every outcome, so the last value observers see is Complete, never the
        // token itself.
        data.value = State.Complete()
    }
}
