/*
 * Passes the loaded store to the listener, then cancels its key in GetPoisDownloadManager, because
 * the callback form has no completion handler.
 */
package com.calvevel.services

import com.calvevel.webservices.resource.store.LocationStore
import io.reactivex.functions.Consumer

internal class PoisSuccessConsumer(
    private val listener: RequestListener<LocationStore>,
    private val requestKey: String
) : Consumer<LocationStore> {
    override fun accept(store: LocationStore) {
        listener.onRequestSuccess(store)
        GetPoisDownloadManager.cancelRequest(requestKey)
    }
}
