/*
 * Adapts the fetch and update preference calls to suspend functions that return Preferences or
 * rethrow the failure Exception. Each call suspends until the service invokes one of its two
 * lambdas, and cancellation does not end that wait.
 */
package com.calvevel.account.utils.extension

import com.calvevel.account.model.Preferences
import com.calvevel.account.service.preference.IPreferenceService
import com.calvevel.account.utils.exception.SessionExpired
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

@Throws(SessionExpired::class, Exception::class)
suspend fun IPreferenceService.fetchPreferences(): Preferences = suspendCoroutine { continuation ->
    fetchPreferences({ result: Preferences ->
        continuation.resume(result)
    }, { error: Exception ->
        continuation.resumeWithException(error)
    })
}
/**
 * The result is the Preferences value the service returns, which need not be the same object as
 * the argument.
 */
@Throws(SessionExpired::class, Exception::class)
suspend fun IPreferenceService.updatePreferences(preferences: Preferences): Preferences = suspendCoroutine { continuation ->
    updatePreferences(preferences, { result: Preferences ->
        continuation.resume(result)
    }, { error: Exception ->
        continuation.resumeWithException(error)
    })
}
