/*
 * Error callback of the single-tab load: it reports the failure to the listener, then cancels the
 * request key in GetPoiByIdDownloadManager.
 */
package com.calvevel.services

import com.calvevel.webservices.resource.model.dao.CalvevelApplicationContent
import io.reactivex.functions.Consumer

internal class PoiTabErrorHandler(
    private val listener: RequestListener<CalvevelApplicationContent>,
    private val requestKey: String
) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        listener.onRequestFailure(e)
        GetPoiByIdDownloadManager.cancelRequest(requestKey)
    }
}
