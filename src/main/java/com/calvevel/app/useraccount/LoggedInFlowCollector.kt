package com.calvevel.app.useraccount

import com.calvevel.account.model.AuthenticationState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Adapter that forwards each state's isLoggedIn flag once, in order, without filtering repeats.
 */
class LoggedInFlowCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<AuthenticationState> {
    /**
     * Maps incoming [emitted] authentication state to boolean logged-in flag and forwards it.
     *
     * @param emitted The authentication state emitted from the source flow.
     */
    override suspend fun emit(emitted: AuthenticationState) {
        collector.emit(emitted.isLoggedIn)
    }
}
