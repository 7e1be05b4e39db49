/*
 * Loads a GetVdeAppNexusRequest through the inherited loadRequest and delivers results on the
 * Android main thread. The callback variant subscribes to that Observable, stores the subscription
 * in disposables under a string key, and calls cancelRequest with that key before subscribing and
 * again after success or failure.
 */
package com.calvevel.services

import com.calvevel.services.requests.GetVdeAppNexusRequest
import com.calvevel.webservices.resource.json.vde.CalvevelVdeAppNexus
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The DownloadManager for GetVdeAppNexusRequest
 * Singleton pattern
 */
object GetVdeAppNexusDownloadManager : DownloadManager() {
    fun getVdeAppNexus(params: GetVdeAppNexusRequest.Params): Observable<CalvevelVdeAppNexus> {
        return loadRequest(GetVdeAppNexusRequest(params))
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getVdeAppNexus(params: GetVdeAppNexusRequest.Params, callback: RequestListener<CalvevelVdeAppNexus>): String {
        // The key is the params' cacheKey and the callback's string form joined by a space, so the
        // same params with another listener get a separate entry.
        val key = params.cacheKey + " " + callback

        cancelRequest(key)
        disposables[key] = getVdeAppNexus(params)
                .subscribe({ vde ->
                    callback.onRequestSuccess(vde)
                    cancelRequest(key)
                }, { throwable ->
                    callback.onRequestFailure(throwable)
                    cancelRequest(key)
                })
        return key
    }
}
