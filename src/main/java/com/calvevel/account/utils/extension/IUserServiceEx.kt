/*
 * Bridges the callback-based fetchUserData of IUserService into a suspend function: the coroutine
 * pauses until a callback fires, then returns the user or rethrows the reported exception.
 */
package com.calvevel.account.utils.extension

import com.calvevel.account.model.User
import com.calvevel.account.service.user.IUserService
import com.calvevel.account.utils.exception.MissingIdToken
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

@Throws(MissingIdToken::class, Exception::class)
suspend fun IUserService.fetchUserData(): User {
    return suspendCoroutine { continuation ->
        fetchUserData(
            success = { user -> continuation.resume(user) },
            error = { exception -> continuation.resumeWithException(exception) }
        )
    }
}
