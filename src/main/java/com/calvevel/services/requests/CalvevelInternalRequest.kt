package com.calvevel.services.requests

import okhttp3.Request

/**
 * A call the web service manager runs: the HTTP request, and how its response is read.
 */
interface CalvevelInternalRequest<T> {

    fun getRequest(): Request

    @Throws(Exception::class)
    fun parseResponse(response: CalvevelResponse): T
}
