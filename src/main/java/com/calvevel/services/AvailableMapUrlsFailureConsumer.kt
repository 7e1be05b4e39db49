package com.calvevel.services

import com.calvevel.webservices.resource.json.map.AvailableStyles
import io.reactivex.functions.Consumer

class AvailableMapUrlsFailureConsumer(private val listener: RequestListener<AvailableStyles>) : Consumer<Throwable> {

    override fun accept(it: Throwable?) {
        listener.onRequestFailure(it!!)
        // Clears the single slot after reporting, so a later call starts fresh.
        AvailableMapUrlsDownloadManager.cancelRequest()
    }
}
