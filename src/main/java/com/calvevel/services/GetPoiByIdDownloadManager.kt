/*
 * Runs three RxJava loads of POI data and reports their results to RequestListener callbacks on
 * the Android main thread. Each load builds a key from the params' cacheKey and the callback,
 * calls cancelRequest with that key, and then stores the new subscription in disposables under it.
 * The handlers it subscribes call cancelRequest with the same key once the load succeeds, fails or
 * completes. The full load fetches the location, then fetches each tab it lists and appends it
 * before reporting.
 */
package com.calvevel.services

import com.calvevel.services.requests.GetPoiByIdRequest
import com.calvevel.services.requests.GetPoiFromGeoEntityCompleteRequest
import com.calvevel.services.requests.GetPoiFromGeoEntityRequest
import com.calvevel.webservices.resource.json.location.LocationJson
import com.calvevel.webservices.resource.model.dao.CalvevelApplicationContent
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

object GetPoiByIdDownloadManager : DownloadManager() {

    /**
     * Full load: the geo-entity request yields the location JSON, each tab URL in it becomes one
     * complete-tab request, and TabAppender adds each tab as it arrives. PoiByIdCompletionAction
     * then reuses or builds the CalvevelLocation and reports it. The returned key can be used to
     * cancel the load.
     */
    fun getPoiById(params: GetPoiByIdRequest.Params, callback: RequestListener<CalvevelLocation>): String {
        // With a cacheKey of "k1", the key is "k1 " followed by the callback's string form, so the
        // same params used with another callback get a separate entry.
        val requestKey = params.cacheKey + " " + callback
        cancelRequest(requestKey)

        // Holder shared by TabParamsExtractor, which stores the loaded JSON, and by TabAppender
        // and the completion action, which read it; it stays null until the first stage emits.
        val locationRef = Ref.ObjectRef<LocationJson?>().apply { element = null }
        disposables[requestKey] = Observable.just(params)
            .observeOn(Schedulers.computation())
            .flatMap(PoiByIdToGeoEntityMapper.geoEntityMapper)
            .observeOn(Schedulers.computation())
            // Transform the loaded geoEntity into a collection of complete tab requests
            .flatMapIterable(TabParamsExtractor(locationRef))
            // Then load each and every item
            .flatMap(CompleteTabLoader.completeTabMapper)
            // Add them to the current POI "shell"
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                TabAppender(locationRef),
                PoiByIdErrorHandler(callback, requestKey),
                PoiByIdCompletionAction(params, locationRef, callback, requestKey)
            )

        return requestKey
    }

    /**
     * Loads one tab for a location the caller has already built, and reports location.complete of
     * that tab; this load neither fetches nor touches any location JSON.
     */
    fun getPoiTab(
        location: CalvevelLocation,
        params: GetPoiFromGeoEntityCompleteRequest.Params,
        callback: RequestListener<CalvevelApplicationContent>
    ): String {
        val requestKey = params.cacheKey + " " + callback
        cancelRequest(requestKey)

        disposables[requestKey] = Observable.just(params)
            .observeOn(Schedulers.computation())
            .flatMap(PoiTabRequestMapper.completeTabRequestMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                PoiTabSuccessConsumer(callback, location),
                PoiTabErrorHandler(callback, requestKey),
                PoiTabCancelAction(requestKey)
            )

        return requestKey
    }

    /**
     * Loads only the location without its tabs; GeoEntitySuccessConsumer decides whether the
     * caller's location is reused.
     */
    fun getPoiById(
        params: GetPoiFromGeoEntityRequest.Params,
        callback: RequestListener<CalvevelLocation>
    ): String {
        val requestKey = params.cacheKey + " " + callback
        cancelRequest(requestKey)

        disposables[requestKey] = Observable.just(params)
            .observeOn(Schedulers.computation())
            .flatMap(GeoEntityRequestMapper.geoEntityRequestMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                GeoEntitySuccessConsumer(params, callback),
                GeoEntityErrorHandler(callback, requestKey),
                GeoEntityCancelAction(requestKey)
            )

        return requestKey
    }
}
