/*
 * Hands the loaded config store to the listener, then clears the GetConfigDownloadManager slot
 * that held this finished subscription.
 */
package com.calvevel.services

import com.calvevel.webservices.resource.json.config.CalvevelConfigStore
import io.reactivex.functions.Consumer

class GetConfigSuccessConsumer(private val listener: RequestListener<CalvevelConfigStore>) : Consumer<CalvevelConfigStore> {

    override fun accept(it: CalvevelConfigStore?) {
        listener.onRequestSuccess(it!!)
        GetConfigDownloadManager.cancelRequest()
    }
}
