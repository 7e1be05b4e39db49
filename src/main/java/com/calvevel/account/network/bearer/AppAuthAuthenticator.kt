/*
 * Handles OkHttp authentication challenges by refreshing the session through
 * AuthenticationService, then retrying the failed request with the new bearer token. The refresh
 * reports through OnSuccessCallback or OnErrorCallback, which resume a suspended coroutine that
 * runBlocking waits on.
 */
package com.calvevel.account.network.bearer

import com.calvevel.account.network.AppAuthHeaders
import com.calvevel.account.service.AuthenticationService
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import kotlin.coroutines.suspendCoroutine

internal class AppAuthAuthenticator(
    private val authService: AuthenticationService
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? = try {

        // Blocks this OkHttp thread until a refresh callback fires.
        val accessToken = runBlocking {
            fetchAccessToken()
        }
        response.request
            .newBuilder()
            .header(AppAuthHeaders.HEADER_AUTHORIZATION, "${AppAuthHeaders.BEARER} $accessToken")
            .build()

    } catch (e: Exception) {
        // Null tells OkHttp to give up and return the failed response.
        null
    }

    // Bridges the callback-based refresh into a suspending call; the first refresh argument keeps its default
    private suspend fun fetchAccessToken(): String = suspendCoroutine { continuation ->
        authService.refresh(
            success = OnSuccessCallback(continuation),
            error = OnErrorCallback(continuation)
        )
    }
}
