/*
 * Builds the signed-in user's account client and splits its work over four delegates. The public
 * constructor makes one Retrofit service over an OkHttp client; the private constructor hands that
 * service, with one shared coroutine scope, to the favorite, alerting and preference delegates.
 * The user delegate gets the authentication service instead of the REST client. OkHttp runs
 * application interceptors in the order they are added, so the logging interceptor, added last,
 * sees the request after the configured parameters, headers and bearer header were applied. The
 * authenticator is only consulted by OkHttp on 401 responses.
 */
package com.calvevel.account.service

import com.calvevel.account.model.UserDataConfiguration
import com.calvevel.account.model.WebServiceConfiguration
import com.calvevel.account.network.bearer.AppAuthAuthenticator
import com.calvevel.account.network.bearer.AppAuthBearerInterceptor
import com.calvevel.account.network.useraccount.CalvevelUserAccountService
import com.calvevel.account.service.alerting.AlertingServiceDelegate
import com.calvevel.account.service.alerting.IAlertingService
import com.calvevel.account.service.favorite.FavoriteServiceDelegate
import com.calvevel.account.service.favorite.IFavoriteService
import com.calvevel.account.service.preference.IPreferenceService
import com.calvevel.account.service.preference.PreferenceServiceDelegate
import com.calvevel.account.service.user.IUserService
import com.calvevel.account.service.user.UserServiceDelegate
import com.calvevel.account.utils.extension.toHttpLoggingInterceptorLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * User data (profile, favorites, alerts, preferences) of the signed-in user. The REST calls carry the
 * session's bearer token, are retried once with fresh tokens on HTTP 401, and carry the web service
 * headers and the clientid/mid query parameters.
 */
class UserDataService private constructor(
    scope: CoroutineScope,
    authenticationService: AuthenticationService,
    service: CalvevelUserAccountService,
) : IUserService by UserServiceDelegate(scope, authenticationService),
    IFavoriteService by FavoriteServiceDelegate(scope, service),
    IAlertingService by AlertingServiceDelegate(scope, service),
    IPreferenceService by PreferenceServiceDelegate(scope, service) {

    /**
     * Verbosity of the HTTP logging interceptor, converted by toHttpLoggingInterceptorLevel when
     * the client is built; NONE is the default.
     */
    enum class HttpLogLevel { NONE, BASIC, HEADERS, BODY }

    @JvmOverloads
    constructor(
        authenticationService: AuthenticationService,
        userDataConfiguration: UserDataConfiguration = UserDataConfiguration.Snap,
        webServiceConfiguration: WebServiceConfiguration? = null,
        httpLogLevel: HttpLogLevel = HttpLogLevel.NONE,
        scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    ) : this(
        scope,
        authenticationService,
        Retrofit.Builder()
            .baseUrl(userDataConfiguration.baseUri)
            .client(
                OkHttpClient.Builder()
                    .addInterceptor(webServiceInterceptor(webServiceConfiguration))
                    .addInterceptor(AppAuthBearerInterceptor(authenticationService))
                    .authenticator(AppAuthAuthenticator(authenticationService))
                    .addInterceptor(HttpLoggingInterceptor().setLevel(httpLogLevel.toHttpLoggingInterceptorLevel()))
                    .build()
            )
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(CalvevelUserAccountService::class.java)
    )

    private companion object {
        // Runs first of the interceptors and rebuilds the URL and request on every call; with a
        // null configuration the request goes on with the same URL and headers.
        fun webServiceInterceptor(configuration: WebServiceConfiguration?) = Interceptor { chain ->
            val url = chain.request().url.newBuilder()
            // Each parameter is added only when its value is non-null, so a configuration with
            // only a client id adds one query parameter.
            configuration?.clientId?.let { url.addQueryParameter(WebServiceConfiguration.CLIENT_ID_REQUEST_PARAM, it) }
            configuration?.midRequestParam?.let { url.addQueryParameter(WebServiceConfiguration.MID_REQUEST_PARAM, it) }
            val request = chain.request().newBuilder().url(url.build())
            // header() replaces any existing header of the same name rather than adding a second
            // one.
            configuration?.headers?.forEach { (name, value) -> request.header(name, value) }
            // Hands the rebuilt request to the next interceptor, the bearer one.
            chain.proceed(request.build())
        }
    }
}
