/*
 * Delivers a route result to its listener and then clears the matching keyed entry in
 * MultiPathDownloadManager, so the finished request no longer occupies its slot.
 */
package com.calvevel.services

import com.calvevel.webservices.resource.store.MultiPathRouteStore
import io.reactivex.functions.Consumer

class MultiPathRouteSuccessConsumer(
        private val listener: RequestListener<MultiPathRouteStore>,
        private val key: String
) : Consumer<MultiPathRouteStore> {

    override fun accept(store: MultiPathRouteStore) {
        listener.onRequestSuccess(store)
        MultiPathDownloadManager.cancelGetMultiPathRouteRequest(key)
    }
}
