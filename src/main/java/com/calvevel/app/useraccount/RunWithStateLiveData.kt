/*
 * Runs a suspending block that writes to the given LiveData, turning any thrown Exception into
 * State.Error and always ending with State.Complete.
 */
package com.calvevel.app.useraccount

import androidx.lifecycle.MutableLiveData
import com.calvevel.app.useraccount.data.State

suspend fun <T> runWithStateLiveData(
    liveData: MutableLiveData<State<T>>,
    block: suspend (MutableLiveData<State<T>>) -> Unit,
) {
    try {
        block(liveData)
    } catch (e: Exception) {
        liveData.setValue(State.Error<T>(e))
    } finally {
        liveData.setValue(State.Complete<T>())
    }
}
