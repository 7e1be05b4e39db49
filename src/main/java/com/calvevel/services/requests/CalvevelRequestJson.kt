/*
 * Turns a response into a typed result in a fixed order: the body, or an empty string when there
 * is none, goes to ServiceStatus.checkStatus, then to the subclass's parseJson along with the
 * status code.
 */
package com.calvevel.services.requests

import com.calvevel.services.CalvevelRequest
import com.calvevel.utils.Logger

/**
 * Abstract class for JSON requests
 */
abstract class CalvevelRequestJson<T> : CalvevelRequest<T>() {

    @Throws(Exception::class)
    public final override fun parseResponse(response: CalvevelResponse): T {
        // on récupère le json si nécessaire
        val json = response.jsonBody ?: ""
        ServiceStatus.checkStatus(json)

        try {
            return parseJson(json, response.code)
        } catch (t: Throwable) {
            Logger.w("${getRequest().url} : ${t.message}")
            t.printStackTrace()
            // The original throwable is rethrown unchanged after the URL and message are logged.
            throw t
        }
    }

    @Throws(Exception::class)
    abstract fun parseJson(json: String, responseCode: Int): T
}
