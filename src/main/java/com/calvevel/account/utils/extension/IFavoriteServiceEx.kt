/*
 * Exposes the create, delete, fetch and update calls of IFavoriteService as suspend functions that
 * coroutine callers can await directly. Each wrapper hands the service a success lambda that
 * resumes the continuation with the returned Favorite or list. It also hands over a failure lambda
 * that resumes with the Exception, which is thrown at the call site. Until the service calls one
 * lambda the coroutine stays suspended, and cancelling it does not end the wait. Calling both
 * lambdas, or one twice, makes the second resume throw IllegalStateException.
 */
package com.calvevel.account.utils.extension

import com.calvevel.account.model.Favorite
import com.calvevel.account.service.favorite.IFavoriteService
import com.calvevel.account.utils.exception.SessionExpired
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * The argument order of the service method is favorite, then success lambda, then failure lambda.
 */
@Throws(SessionExpired::class, Exception::class)
suspend fun IFavoriteService.createFavorite(favorite: Favorite): Favorite = suspendCoroutine { continuation ->
    createFavorite(favorite, { result: Favorite ->
        continuation.resume(result)
    }, { error: Exception ->
        continuation.resumeWithException(error)
    })
}
@Throws(SessionExpired::class, Exception::class)
suspend fun IFavoriteService.deleteFavorite(id: String): Unit = suspendCoroutine { continuation ->
    deleteFavorite(id, {
        // The deletion callback takes no argument, so Unit is resumed explicitly.
        continuation.resume(Unit)
    }, { error: Exception ->
        continuation.resumeWithException(error)
    })
}
@Throws(SessionExpired::class, Exception::class)
suspend fun IFavoriteService.fetchFavorite(id: String): Favorite = suspendCoroutine { continuation ->
    fetchFavorite(id, { result: Favorite ->
        continuation.resume(result)
    }, { error: Exception ->
        continuation.resumeWithException(error)
    })
}
@Throws(SessionExpired::class, Exception::class)
suspend fun IFavoriteService.fetchFavorites(): List<Favorite> = suspendCoroutine { continuation ->
    fetchFavorites({ result: List<Favorite> ->
        continuation.resume(result)
    }, { error: Exception ->
        continuation.resumeWithException(error)
    })
}
@Throws(SessionExpired::class, Exception::class)
suspend fun IFavoriteService.updateFavorite(favorite: Favorite): Favorite = suspendCoroutine { continuation ->
    updateFavorite(favorite, { result: Favorite ->
        continuation.resume(result)
    }, { error: Exception ->
        continuation.resumeWithException(error)
    })
}
