/*
 * Error callback of the single-location load: it reports the failure to the listener first, then
 * cancels the request key in GetPoiByIdDownloadManager.
 */
package com.calvevel.services

import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import io.reactivex.functions.Consumer

internal class GeoEntityErrorHandler(
    private val listener: RequestListener<CalvevelLocation>,
    private val requestKey: String
) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        listener.onRequestFailure(e)
        GetPoiByIdDownloadManager.cancelRequest(requestKey)
    }
}
