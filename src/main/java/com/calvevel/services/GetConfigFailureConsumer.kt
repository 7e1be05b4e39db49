package com.calvevel.services

import com.calvevel.webservices.resource.json.config.CalvevelConfigStore
import io.reactivex.functions.Consumer

class GetConfigFailureConsumer(private val listener: RequestListener<CalvevelConfigStore>) : Consumer<Throwable> {

    override fun accept(it: Throwable?) {
        // Releases the slot before the error reaches the listener, so a retry it starts keeps it.
        GetConfigDownloadManager.cancelRequest()
        listener.onRequestFailure(it!!)
    }
}
