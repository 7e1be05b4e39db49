/*
 * Delivers elevation data to the listener, then removes this request's entry from
 * GetElevationDownloadManager's map using its key.
 */
package com.calvevel.services

import com.calvevel.webservices.resource.json.elevation.ElevationJson
import io.reactivex.functions.Consumer

class GetElevationSuccessConsumer(private val listener: RequestListener<ElevationJson>, private val key: String) : Consumer<ElevationJson> {

    override fun accept(it: ElevationJson?) {
        listener.onRequestSuccess(it!!)
        GetElevationDownloadManager.cancelRequest(key)
    }
}
