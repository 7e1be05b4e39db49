/*
 * Error callback of the full load: it reports the failure to the listener, then cancels the
 * request key in GetPoiByIdDownloadManager.
 */
package com.calvevel.services

import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import io.reactivex.functions.Consumer

internal class PoiByIdErrorHandler(
    private val listener: RequestListener<CalvevelLocation>,
    private val requestKey: String
) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        listener.onRequestFailure(e)
        GetPoiByIdDownloadManager.cancelRequest(requestKey)
    }
}
