package com.calvevel.account.network.bearer

import com.calvevel.account.network.AppAuthHeaders
import com.calvevel.account.service.AuthenticationService
import okhttp3.Interceptor
import okhttp3.Response

internal class AppAuthBearerInterceptor(
    private val authService: AuthenticationService
) : Interceptor {

    /**
     * addHeader appends, so any existing Authorization header remains alongside this one; the
     * token is read on every request. Without a session the request goes out with no header.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val accessToken = authService.accessToken ?: return chain.proceed(chain.request())
        return chain.proceed(
            chain
                .request()
                .newBuilder()
                .addHeader(AppAuthHeaders.HEADER_AUTHORIZATION, "${AppAuthHeaders.BEARER} $accessToken")
                .build()
        )
    }
}
