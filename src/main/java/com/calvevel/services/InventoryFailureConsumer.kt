/*
 * Reports an inventory error to the listener, then removes this request's entry from
 * GetInventoryDownloadManager by key and hands it to cancelDisposable.
 */
package com.calvevel.services

import com.calvevel.webservices.resource.json.inventory.InventoryStoreJson
import io.reactivex.functions.Consumer

class InventoryFailureConsumer(private val listener: RequestListener<InventoryStoreJson>, private val key: String) : Consumer<Throwable> {

    override fun accept(it: Throwable?) {
        listener.onRequestFailure(it!!)
        GetInventoryDownloadManager.cancelRequest(key)
    }
}
