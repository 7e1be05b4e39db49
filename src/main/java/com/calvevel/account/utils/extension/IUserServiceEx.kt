package com.calvevel.account.utils.extension

import com.calvevel.account.model.User
import com.calvevel.account.service.user.IUserService
import com.calvevel.account.utils.exception.MissingIdToken
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

@Throws(MissingIdToken::class, Exception::class)
suspend fun IUserService.fetchUserData(): User {
    // Suspends until one callback fires and rethrows any failure here; a second resume throws
    // IllegalStateException.
    return suspendCoroutine { continuation ->
        fetchUserData(
            callback = { user -> continuation.resume(user) },
            failure = { exception -> continuation.resumeWithException(exception) }
        )
    }
}
