/*
 * Hands the transport modes to its listener and afterwards clears the manager's single transport
 * subscription, following the same order as the failure path.
 */
package com.calvevel.services

import com.calvevel.webservices.resource.store.MultiPathTransportsStore
import io.reactivex.functions.Consumer

class MultiPathTransportsSuccessConsumer(
        private val listener: RequestListener<MultiPathTransportsStore>
) : Consumer<MultiPathTransportsStore> {

    override fun accept(store: MultiPathTransportsStore) {
        listener.onRequestSuccess(store)
        MultiPathDownloadManager.cancelGetMultiPathTransportsRequest()
    }
}
