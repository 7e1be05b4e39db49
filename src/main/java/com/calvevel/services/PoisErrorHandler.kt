/*
 * Reports a failed POI store load to the listener, then cancels its key in GetPoisDownloadManager.
 */
package com.calvevel.services

import com.calvevel.webservices.resource.store.LocationStore
import io.reactivex.functions.Consumer

internal class PoisErrorHandler(
    private val listener: RequestListener<LocationStore>,
    private val requestKey: String
) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        listener.onRequestFailure(e)
        GetPoisDownloadManager.cancelRequest(requestKey)
    }
}
