/*
 * Loads a GetVdeListRequest via loadRequest and observes it on the Android main thread, so
 * listener callbacks run there. The callback variant keeps its subscription in disposables under a
 * key it returns, and calls cancelRequest with that key before subscribing and once either outcome
 * arrives.
 */
package com.calvevel.services

import com.calvevel.services.requests.GetVdeListRequest
import com.calvevel.webservices.resource.json.vde.VdeListJson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The DownloadManager for GetVdeListRequest
 * Singleton pattern
 */
object GetVdeListDownloadManager : DownloadManager() {

    fun getVdeList(params: GetVdeListRequest.Params): Observable<VdeListJson> {
        return loadRequest(GetVdeListRequest(params))
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getVdeList(params: GetVdeListRequest.Params, callback: RequestListener<VdeListJson>): String {
        val key = params.cacheKey + " " + callback

        // A repeat call with the same params and listener hits cancelRequest here before the new
        // subscription replaces the entry stored under that key.
        cancelRequest(key)
        disposables[key] = getVdeList(params)
                .subscribe({ vdeList ->
                    callback.onRequestSuccess(vdeList)
                    cancelRequest(key)
                }, { throwable ->
                    callback.onRequestFailure(throwable)
                    cancelRequest(key)
                })
        return key
    }
}
