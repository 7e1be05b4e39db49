/*
 * Base for requests that describe their own HTTP call and parse its result. loadRequest wraps a
 * subclass in a CalvevelInternalRequest adapter, hands it to the shared CalvevelWebServiceManager,
 * and moves emissions to the Android main thread, so subscribers receive the parsed T there.
 */
package com.calvevel.panoramic.request

import androidx.annotation.VisibleForTesting
import com.calvevel.services.requests.CalvevelInternalRequest
import com.calvevel.services.requests.CalvevelResponse
import com.calvevel.services.requests.CalvevelWebServiceManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.jvm.JvmStatic
import okhttp3.Request

abstract class PanoramicRequest<T> {

    /**
     * Exceptions thrown here propagate out of the adapter's parseResponse into
     * CalvevelWebServiceManager's handling.
     */
    @Throws(Exception::class)
    abstract fun parseResponse(response: CalvevelResponse?): T
    abstract fun getRequest(): Request

    /**
     * Adapter that forwards both calls to this request; the non-null CalvevelResponse passes into the
     * nullable parameter.
     */
    private fun createInternalRequest(): CalvevelInternalRequest<T> = object : CalvevelInternalRequest<T> {
        override fun getRequest(): Request {
            return this@PanoramicRequest.getRequest()
        }

        override fun parseResponse(response: CalvevelResponse): T {
            return this@PanoramicRequest.parseResponse(response)
        }
    }

    companion object {
        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
        @JvmStatic
        fun <T> loadRequest(request: PanoramicRequest<T>): Observable<T> {
            // Only observeOn is applied here; which threads perform the request and the parsing is
            // left to CalvevelWebServiceManager.
            return CalvevelWebServiceManager.getInstance().loadRequest(request.createInternalRequest()).observeOn(AndroidSchedulers.mainThread())
        }
    }
}
