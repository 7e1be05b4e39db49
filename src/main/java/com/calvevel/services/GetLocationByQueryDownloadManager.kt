/*
 * Runs a location-by-query request, either as an Observable observed on the Android main thread or
 * through a RequestListener. For a listener, the subscription is kept in disposables under a key
 * built from the params and the callback, and cancelRequest is called with that key once either
 * callback fires.
 */
package com.calvevel.services

import com.calvevel.services.requests.GetLocationByQueryRequest
import com.calvevel.webservices.resource.store.LocationStore
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object GetLocationByQueryDownloadManager : DownloadManager() {

    fun getLocationByQuery(params: GetLocationByQueryRequest.Params): Observable<LocationStore> {
        return loadRequest(GetLocationByQueryRequest(params))
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getLocationByQuery(
        params: GetLocationByQueryRequest.Params,
        callback: RequestListener<LocationStore>
    ): String {
        // Because the key includes the callback's string form, two listeners asking with the same
        // params get separate keys and separate disposables entries.
        val cacheKey = params.cacheKey + " " + callback
        cancelRequest(cacheKey) // cancel for this key, if any.
        disposables[cacheKey] = getLocationByQuery(params).subscribe({ data ->
            callback.onRequestSuccess(data)
            cancelRequest(cacheKey)
        }, { error ->
            callback.onRequestFailure(error)
            cancelRequest(cacheKey)
        })
        return cacheKey
    }
}
