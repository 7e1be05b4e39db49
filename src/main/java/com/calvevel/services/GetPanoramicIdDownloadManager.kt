/*
 * Resolves a panoramic id for one location request, offered either as a main-thread Observable for
 * Rx callers or as a listener call whose subscription is tracked in disposables by key.
 */
package com.calvevel.services

import com.calvevel.services.requests.GetPanoramicIdRequest
import com.calvevel.webservices.resource.model.dao.CalvevelPanoId
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object GetPanoramicIdDownloadManager : DownloadManager() {

    /** Use with Rx */
    fun getPanoramicId(params: GetPanoramicIdRequest.Params): Observable<CalvevelPanoId> {
        return loadRequest(GetPanoramicIdRequest(params))
            .observeOn(AndroidSchedulers.mainThread())
    }

    /** Use with Callbacks */
    fun getPanoramicId(params: GetPanoramicIdRequest.Params, callback: RequestListener<CalvevelPanoId>): String {
        // The key is params.cacheKey, a space, then the callback's toString(), for example "p
        // L@2". It is returned so the caller holds the same key the subscription was stored under.
        val cacheKey = params.cacheKey + " " + callback
        cancelRequest(cacheKey) // cancel for this key, if any.
        disposables[cacheKey] = getPanoramicId(params).subscribe({ data ->
            callback.onRequestSuccess(data)
            cancelRequest(cacheKey)
        }, { error ->
            callback.onRequestFailure(error)
            cancelRequest(cacheKey)
        })
        return cacheKey
    }
}
