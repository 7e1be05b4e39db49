package com.calvevel.services

import com.calvevel.webservices.resource.json.config.CalvevelConfigStore
import io.reactivex.functions.Consumer

class GetConfigFailureConsumer(private val listener: RequestListener<CalvevelConfigStore>) : Consumer<Throwable> {

    override fun accept(it: Throwable?) {
        listener.onRequestFailure(it!!)
        // Releases the slot after the error reaches the listener.
        GetConfigDownloadManager.cancelRequest()
    }
}
