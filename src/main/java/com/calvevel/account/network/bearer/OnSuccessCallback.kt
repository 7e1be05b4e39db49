/*
 * Resumes a suspended coroutine with the access token; the id token argument is dropped.
 */
package com.calvevel.account.network.bearer

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class OnSuccessCallback(private val continuation: Continuation<String>) : (String, String) -> Unit {
    override fun invoke(accessToken: String, idToken: String) {
        continuation.resume(accessToken)
    }
}
