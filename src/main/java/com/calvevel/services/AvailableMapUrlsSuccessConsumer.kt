/*
 * Passes a map-style result to the listener, then clears the manager's single slot so the finished
 * subscription is no longer held.
 */
package com.calvevel.services

import com.calvevel.webservices.resource.json.map.AvailableStyles
import io.reactivex.functions.Consumer

class AvailableMapUrlsSuccessConsumer(private val listener: RequestListener<AvailableStyles>) : Consumer<AvailableStyles> {

    override fun accept(it: AvailableStyles?) {
        listener.onRequestSuccess(it!!)
        AvailableMapUrlsDownloadManager.cancelRequest()
    }
}
