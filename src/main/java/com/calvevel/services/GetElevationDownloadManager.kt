/*
 * Loads elevation data for given params, storing each listener's subscription in the keyed map and
 * returning its key for later cancellation.
 */
package com.calvevel.services

import com.calvevel.services.requests.GetElevationRequest
import com.calvevel.webservices.resource.json.elevation.ElevationJson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object GetElevationDownloadManager : DownloadManager() {

    fun getElevation(params: GetElevationRequest.Params): Observable<ElevationJson> =
        loadRequest(GetElevationRequest(params)).observeOn(AndroidSchedulers.mainThread())

    fun getElevation(params: GetElevationRequest.Params, callback: RequestListener<ElevationJson>): String {
        // The key comes from the listener alone, so a repeat call with the same listener cancels
        // the earlier request whatever its params.
        val key = callback.toString()

        cancelRequest(key)
        disposables[key] = getElevation(params)
            .subscribe(GetElevationSuccessConsumer(callback,key), GetElevationFailureConsumer(callback,key))
        return key
    }
}
