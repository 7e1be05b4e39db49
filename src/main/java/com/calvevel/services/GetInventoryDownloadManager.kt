/*
 * Loads the inventory store for given params, observed on the main thread, tracking each listener
 * call in the keyed map under a returned key.
 */
package com.calvevel.services

import com.calvevel.services.requests.GetInventoryRequest
import com.calvevel.webservices.resource.json.inventory.InventoryStoreJson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object GetInventoryDownloadManager : DownloadManager() {

    fun getInventory(params: GetInventoryRequest.Params): Observable<InventoryStoreJson> =
        loadRequest(GetInventoryRequest(params)).observeOn(AndroidSchedulers.mainThread())

    fun getInventory(params: GetInventoryRequest.Params, callback: RequestListener<InventoryStoreJson>): String {

        // The key joins cacheKey and listener, so one listener can run requests for different
        // cache keys side by side.
        val key = "${params.cacheKey} $callback"
        cancelRequest(key)
        disposables[key] = getInventory(params)
            .subscribe(InventorySuccessConsumer(callback,key), InventoryFailureConsumer(callback,key))

        return key
    }
}
