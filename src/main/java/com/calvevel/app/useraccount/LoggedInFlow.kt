package com.calvevel.app.useraccount

import com.calvevel.account.model.AuthenticationState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A cold flow: each collect starts its own collection of source. Repeated states still emit
 * repeated booleans.
 */
class LoggedInFlow(private val source: Flow<AuthenticationState>) : Flow<Boolean> {

    /**
     * Collects the emitted values from [source] and transforms them to booleans using [LoggedInFlowCollector].
     *
     * @param collector The downstream collector receiving boolean values.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(LoggedInFlowCollector(collector))
    }
}
