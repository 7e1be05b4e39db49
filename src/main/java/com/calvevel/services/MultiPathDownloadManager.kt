/*
 * Runs multi-path route and transport-mode requests, either as main-thread Observables or as
 * callback-style calls whose subscriptions live in the inherited DownloadManager state. Route
 * requests are stored per key in disposables, so several can be pending at once, while transport
 * requests share the single disposable field. The consumer classes remove their entry once they
 * have notified the listener.
 */
package com.calvevel.services

import com.calvevel.services.requests.GetMultiPathRequest
import com.calvevel.services.requests.GetMultiPathTransportsRequest
import com.calvevel.webservices.resource.store.MultiPathRouteStore
import com.calvevel.webservices.resource.store.MultiPathTransportsStore
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object MultiPathDownloadManager : DownloadManager() {

    fun cancelGetMultiPathRouteRequest(key: String) = cancelRequest(key)

    fun cancelGetMultiPathRouteRequests() = cancelRequests()

    fun cancelGetMultiPathTransportsRequest() = cancelRequest()

    fun getMultiPathRoute(params: GetMultiPathRequest.Params): Observable<MultiPathRouteStore> {
        // Only the route request passes acceptError as true; the transport request keeps the
        // default.
        return loadRequest(GetMultiPathRequest(params), acceptError = true).observeOn(AndroidSchedulers.mainThread())
    }

    fun getMultiPathTransportModes(params: GetMultiPathTransportsRequest.Params): Observable<MultiPathTransportsStore> {
        return loadRequest(GetMultiPathTransportsRequest(params)).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Returns the key so the caller can later cancel this exact request with
     * cancelGetMultiPathRouteRequest.
     */
    fun getMultiPathRoute(params: GetMultiPathRequest.Params, callback: RequestListener<MultiPathRouteStore>): String {
        // One pending request per params and callback pair
        val key = "${params.cacheKey} $callback"

        // Cancelling first means a repeated call with the same params and callback replaces its
        // pending request, and the callback's string form in the key keeps different listeners
        // apart.
        cancelGetMultiPathRouteRequest(key)

        disposables[key] = getMultiPathRoute(params)
                .subscribe(MultiPathRouteSuccessConsumer(callback, key),
                        MultiPathRouteFailureConsumer(callback, key))

        return key
    }

    fun getMultiPathTransportModes(params: GetMultiPathTransportsRequest.Params, callback: RequestListener<MultiPathTransportsStore>) {
        // Only one transport request is tracked, so any earlier one is cancelled before the field
        // is overwritten.
        cancelGetMultiPathTransportsRequest()

        disposable = getMultiPathTransportModes(params)
                .subscribe(MultiPathTransportsSuccessConsumer(callback),
                        MultiPathTransportsFailureConsumer(callback))
    }

}
