package com.calvevel.services

import com.calvevel.webservices.resource.json.map.AvailableStyles
import io.reactivex.functions.Consumer

class AvailableMapUrlsFailureConsumer(private val listener: RequestListener<AvailableStyles>) : Consumer<Throwable> {

    override fun accept(it: Throwable?) {
        // Clears the single slot before reporting, so a retry started by the listener keeps it.
        AvailableMapUrlsDownloadManager.cancelRequest()
        listener.onRequestFailure(it!!)
    }
}
