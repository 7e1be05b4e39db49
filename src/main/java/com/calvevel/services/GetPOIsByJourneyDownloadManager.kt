/*
 * Loads points of interest for a journey as a LocationStore. The Rx method hands back a
 * main-thread Observable, while the callback method subscribes itself, keeps the subscription in
 * disposables and calls cancelRequest on its key after success or failure.
 */
package com.calvevel.services

import com.calvevel.services.requests.GetPOIsByJourneyRequest
import com.calvevel.webservices.resource.store.LocationStore
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object GetPOIsByJourneyDownloadManager : DownloadManager() {

    fun getPOIsByJourney(params: GetPOIsByJourneyRequest.Params): Observable<LocationStore> {
        return loadRequest(GetPOIsByJourneyRequest(params))
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getPOIsByJourney(params: GetPOIsByJourneyRequest.Params, callback: RequestListener<LocationStore>): String {
        val cacheKey = params.cacheKey + " " + callback
        cancelRequest(cacheKey) // cancel for this key, if any.
        disposables[cacheKey] = getPOIsByJourney(params).subscribe({ data ->
            callback.onRequestSuccess(data)
            // cancelRequest runs only after the listener is called, so the listener sees the
            // result before the entry for this key is cancelled.
            cancelRequest(cacheKey)
        }, { error ->
            callback.onRequestFailure(error)
            cancelRequest(cacheKey)
        })
        return cacheKey
    }

}
