/*
 * Delivers the inventory store to the listener, then drops this request's entry from
 * GetInventoryDownloadManager's map by its key.
 */
package com.calvevel.services

import com.calvevel.webservices.resource.json.inventory.InventoryStoreJson
import io.reactivex.functions.Consumer

class InventorySuccessConsumer(private val listener: RequestListener<InventoryStoreJson>, private val key: String) : Consumer<InventoryStoreJson> {

    override fun accept(it: InventoryStoreJson?) {
        listener.onRequestSuccess(it!!)
        GetInventoryDownloadManager.cancelRequest(key)
    }
}
