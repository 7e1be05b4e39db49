/*
 * Bridges app-level request definitions to the shared web service manager. A subclass supplies the
 * OkHttp request and a parser, toInternal wraps both into the internal request type, and
 * loadRequest hands that wrapper to the manager's singleton together with the schedulers for the
 * network call and for parsing, returning the resulting Observable.
 */
package com.calvevel.services

import com.calvevel.services.requests.CalvevelInternalRequest
import com.calvevel.services.requests.CalvevelResponse
import com.calvevel.services.requests.CalvevelWebServiceManager
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import okhttp3.Request

/**
 * By default the call runs on the io scheduler and parsing on computation; acceptError is passed
 * to the manager unchanged.
 */
fun <T> loadRequest(
        request: CalvevelRequest<T>,
        requestScheduler: Scheduler = Schedulers.io(),
        parsingScheduler: Scheduler = Schedulers.computation(),
        acceptError: Boolean = false
): Observable<T> =
        CalvevelWebServiceManager.getInstance().loadRequest(request.toInternal(), requestScheduler, parsingScheduler, acceptError)

/**
 * A web service request of the app, run through loadRequest.
 */
abstract class CalvevelRequest<T> {

    abstract fun getRequest(): Request

    @Throws(Exception::class)
    abstract fun parseResponse(response: CalvevelResponse): T

    // Each call creates a new adapter that forwards both methods back to this instance; the
    // qualified this is required because an unqualified one would refer to the anonymous object
    // and call itself endlessly.
    fun toInternal(): CalvevelInternalRequest<T> = object : CalvevelInternalRequest<T> {
        override fun getRequest(): Request = this@CalvevelRequest.getRequest()

        override fun parseResponse(response: CalvevelResponse): T = this@CalvevelRequest.parseResponse(response)
    }
}
