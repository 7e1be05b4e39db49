/*
 * Sorts a Retrofit HttpException into a sealed hierarchy by status code, so callers can branch
 * exhaustively with when while the original exception stays attached as cause.
 */
package com.calvevel.account.utils.exception

import retrofit2.HttpException

sealed class UserHttpException(exception: Exception) : RuntimeException(exception) {
    class Error401(exception: Exception) : UserHttpException(exception)
    class Error404(exception: Exception) : UserHttpException(exception)
    class Generic(exception: Exception) : UserHttpException(exception)

    companion object {
        const val HTTP_NOT_FOUND = 404
        const val HTTP_UNAUTHORIZED = 401

        /**
         * Only 404 and 401 get their own subclasses; a 500, for example, becomes Generic.
         */
        fun from(exception: HttpException): UserHttpException = when (exception.code()) {
            HTTP_NOT_FOUND -> Error404(exception)
            HTTP_UNAUTHORIZED -> Error401(exception)
            else -> Generic(exception)
        }
    }
}
