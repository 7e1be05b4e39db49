/*
 * Loads the POI store either as a main-thread Observable for the caller to subscribe to, or
 * through a callback whose subscription is stored under a key made from cacheKey and the callback.
 */
package com.calvevel.services

import com.calvevel.services.requests.GetPoisRequest
import com.calvevel.webservices.resource.store.LocationStore
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object GetPoisDownloadManager : DownloadManager() {

    fun getPois(params: GetPoisRequest.Params): Observable<LocationStore> =
        loadRequest(GetPoisRequest(params)).observeOn(AndroidSchedulers.mainThread())!!

    fun getPois(params: GetPoisRequest.Params, callback: RequestListener<LocationStore>): String {
        val requestKey = params.cacheKey + " " + callback
        cancelRequest(requestKey)
        // No completion handler is passed; the success and error consumers cancel the key
        // themselves after notifying.
        disposables[requestKey] =
            getPois(params).subscribe(PoisSuccessConsumer(callback, requestKey), PoisErrorHandler(callback, requestKey))

        return requestKey
    }

}
