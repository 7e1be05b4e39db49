/*
 * Fetches locations for a coordinate request and, in one variant, also fires a panoramic-id
 * request per location before handing the store back. The callback methods subscribe for the
 * caller and store the subscription in disposables under a key built from the request's cacheKey
 * and the callback's string form. They call cancelRequest on that key before subscribing and again
 * after the callback runs. The nested mapper and the no-op consumers are shared single instances
 * used by the panoramic chain.
 */
package com.calvevel.services

import com.calvevel.services.requests.GetLocationByCoordinatesRequest
import com.calvevel.services.requests.GetPanoramicIdRequest
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.CalvevelPanoId
import com.calvevel.webservices.resource.store.LocationStore
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

object GetLocationByCoordinatesDownloadManager : DownloadManager() {

    /**
     * Rx variant: the LocationStore arrives on the Android main thread, and the caller keeps its
     * own subscription.
     */
    fun getLocationByCoordinates(params: GetLocationByCoordinatesRequest.Params): Observable<LocationStore> {
        return loadRequest(GetLocationByCoordinatesRequest(params))
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getLocationByCoordinatesWithPanoramicId(
        params: GetLocationByCoordinatesRequest.Params,
        callback: RequestListener<LocationStore>
    ): String {
        // The " withPanoramicId" suffix keeps this key apart from the plain callback variant for
        // the same params and callback. For example, params key "k" and callback text "L@1" give
        // "k L@1 withPanoramicId" here but "k L@1" there.
        val cacheKey = params.cacheKey + " " + callback + " withPanoramicId"
        cancelRequest(cacheKey) // cancel for this key, if any.
        var locationStore: LocationStore? = null // saved to send it back at the end

        // The panoramic lookups run on the computation scheduler, and the second observeOn moves
        // every callback call onto the main thread.
        disposables[cacheKey] = loadRequest(GetLocationByCoordinatesRequest(params))
            .observeOn(Schedulers.computation())
            .flatMapIterable { locationStoreData ->
                locationStore = locationStoreData  // for later use
                // Each location becomes its own item so that flatMap starts one panoramic-id
                // request per location. An empty list emits nothing, so the chain goes straight to
                // completion and delivers the store unchanged.
                return@flatMapIterable locationStoreData.calvevelLocations
            }
            .flatMap(PanoramicIdRequestMapper.PANO_ID_MAPPER)
            .doOnError(PanoramicErrorIgnorer.ERROR_IGNORER)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PanoramicIdIgnorer.PANO_ID_IGNORER, Consumer {
                // a location store already received is delivered even if a panoramic id request failed
                if (locationStore != null) {
                    // This branch runs when the location request succeeded but a panoramic request
                    // failed. flatMap stops the remaining panoramic requests on the first error,
                    // so every location whose hasPano() is still false is marked with
                    // cannotGetPano before the store is delivered.
                    locationStore!!.calvevelLocations
                        .filterNot { it.hasPano() }
                        .forEach { it.cannotGetPano() }
                    callback.onRequestSuccess(locationStore!!)
                } else {
                    callback.onRequestFailure(it)
                }
                cancelRequest(cacheKey)
            }, Action {
                // On normal completion every panoramic request has finished, and the locations
                // still without a pano are marked the same way as in the error branch.
                locationStore!!.calvevelLocations
                    .filterNot { it.hasPano() }
                    .forEach { it.cannotGetPano() }

                callback.onRequestSuccess(locationStore!!)
                cancelRequest(cacheKey)
            })
        return cacheKey
    }

    fun getLocationByCoordinates(
        params: GetLocationByCoordinatesRequest.Params,
        callback: RequestListener<LocationStore>
    ): String {
        val cacheKey = params.cacheKey + " " + callback
        cancelRequest(cacheKey) // cancel for this key, if any.
        disposables[cacheKey] = getLocationByCoordinates(params).subscribe({ data ->
            callback.onRequestSuccess(data)
            cancelRequest(cacheKey)
        }, { error ->
            callback.onRequestFailure(error)
            cancelRequest(cacheKey)
        })
        return cacheKey
    }

    class PanoramicIdRequestMapper private constructor() :
        Function<CalvevelLocation, ObservableSource<out CalvevelPanoId>> {

        @Throws(Exception::class)
        override fun apply(calvevelLocation: CalvevelLocation): ObservableSource<out CalvevelPanoId> {
            return loadRequest(
                GetPanoramicIdRequest(
                    GetPanoramicIdRequest.Params(calvevelLocation)
                )
            )
        }

        companion object {
            val PANO_ID_MAPPER = PanoramicIdRequestMapper()
        }
    }

    class PanoramicIdIgnorer : Consumer<CalvevelPanoId> {
        companion object {
            val PANO_ID_IGNORER = PanoramicIdIgnorer()
        }

        @Throws(Exception::class)
        override fun accept(calvevelPanoId: CalvevelPanoId) {
            // ignoring data here.
        }
    }

    /**
     * doOnError only observes the error, which still reaches the subscribe error handler; that
     * handler decides between success and failure.
     */
    class PanoramicErrorIgnorer : Consumer<Throwable> {
        companion object {
            val ERROR_IGNORER = PanoramicErrorIgnorer()
        }

        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            // ignoring error here since we redirect the error to the location store when subscribing.
        }
    }
}
