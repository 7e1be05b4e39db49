/*
 * Reports an elevation error to the listener, then removes this request's entry from
 * GetElevationDownloadManager by key and hands it to cancelDisposable.
 */
package com.calvevel.services

import com.calvevel.webservices.resource.json.elevation.ElevationJson
import io.reactivex.functions.Consumer

class GetElevationFailureConsumer(private val listener: RequestListener<ElevationJson>, private val key: String) : Consumer<Throwable> {

    override fun accept(it: Throwable?) {
        listener.onRequestFailure(it!!)
        GetElevationDownloadManager.cancelRequest(key)
    }
}
