/*
 * Turns the callback-based alert operations of IAlertingService into suspend functions so
 * coroutine code can call them in sequence. Each wrapper suspends the caller and passes the
 * service one success lambda and one failure lambda. It then resumes with the result, or rethrows
 * the Exception where the caller suspended. suspendCoroutine cannot be cancelled, so the caller
 * waits until the service invokes one callback. A second resume on the same continuation throws
 * IllegalStateException.
 */
package com.calvevel.account.utils.extension

import com.calvevel.account.model.Alert
import com.calvevel.account.service.alerting.IAlertingService
import com.calvevel.account.utils.exception.SessionExpired
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

@Throws(SessionExpired::class, Exception::class)
suspend fun IAlertingService.createAlert(alert: Alert): Alert = suspendCoroutine { continuation ->
    createAlert(alert, { result: Alert ->
        continuation.resume(result)
    }, { error: Exception ->
        continuation.resumeWithException(error)
    })
}
@Throws(SessionExpired::class, Exception::class)
suspend fun IAlertingService.deleteAlert(id: String): Unit = suspendCoroutine { continuation ->
    deleteAlert(id, {
        // The service's success callback carries no value, so Unit is supplied to complete the
        // suspend call.
        continuation.resume(Unit)
    }, { error: Exception ->
        continuation.resumeWithException(error)
    })
}
@Throws(SessionExpired::class, Exception::class)
suspend fun IAlertingService.fetchAlert(id: String): Alert = suspendCoroutine { continuation ->
    fetchAlert(id, { result: Alert ->
        continuation.resume(result)
    }, { error: Exception ->
        continuation.resumeWithException(error)
    })
}
@Throws(SessionExpired::class, Exception::class)
suspend fun IAlertingService.fetchAlerts(): List<Alert> = suspendCoroutine { continuation ->
    fetchAlerts({ result: List<Alert> ->
        continuation.resume(result)
    }, { error: Exception ->
        continuation.resumeWithException(error)
    })
}
@Throws(SessionExpired::class, Exception::class)
suspend fun IAlertingService.updateAlert(alert: Alert): Alert = suspendCoroutine { continuation ->
    updateAlert(alert, { result: Alert ->
        continuation.resume(result)
    }, { error: Exception ->
        continuation.resumeWithException(error)
    })
}
