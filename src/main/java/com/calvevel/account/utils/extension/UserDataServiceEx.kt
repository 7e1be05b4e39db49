/*
 * Maps the service's HttpLogLevel one-to-one onto OkHttp logging interceptor levels; the when has
 * no else, so adding an enum value fails compilation until it is mapped.
 */
package com.calvevel.account.utils.extension

import com.calvevel.account.service.UserDataService.HttpLogLevel
import okhttp3.logging.HttpLoggingInterceptor

fun HttpLogLevel.toHttpLoggingInterceptorLevel(): HttpLoggingInterceptor.Level {
    return when (this) {
        HttpLogLevel.NONE -> HttpLoggingInterceptor.Level.NONE
        HttpLogLevel.BASIC -> HttpLoggingInterceptor.Level.BASIC
        HttpLogLevel.HEADERS -> HttpLoggingInterceptor.Level.HEADERS
        HttpLogLevel.BODY -> HttpLoggingInterceptor.Level.BODY
    }
}
