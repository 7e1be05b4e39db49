/*
 * Resumes a suspended coroutine with the given exception, so the awaiting caller throws it.
 */
package com.calvevel.account.network.bearer

import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

internal class OnErrorCallback(private val continuation: Continuation<String>) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        continuation.resumeWithException(e)
    }
}
