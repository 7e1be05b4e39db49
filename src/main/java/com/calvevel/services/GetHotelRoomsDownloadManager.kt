/*
 * Loads hotel rooms, maps the JSON through HotelRoomsMapper and observes on the main thread; each
 * listener call is stored under a key that is returned for later cancellation.
 */
package com.calvevel.services

import com.calvevel.services.requests.GetHotelRoomsRequest
import com.calvevel.webservices.resource.model.dao.CalvevelHotelRooms
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object GetHotelRoomsDownloadManager : DownloadManager() {

    fun getHotelRooms(params: GetHotelRoomsRequest.Params): Observable<CalvevelHotelRooms> =
        loadRequest(GetHotelRoomsRequest(params))
        .map(HotelRoomsMapper(params))
        .observeOn(AndroidSchedulers.mainThread())

    fun getHotelRooms(params: GetHotelRoomsRequest.Params, callback: RequestListener<CalvevelHotelRooms>): String {

        // For example, cacheKey "a" and listener text "L" give "a L", so only the same params with
        // the same listener replace a running request.
        val key = "${params.cacheKey} $callback"
        cancelRequest(key)
        disposables[key] = getHotelRooms(params)
            .subscribe(HotelRoomsSuccessConsumer(callback,key), HotelRoomsFailureConsumer(callback,key))

        return key
    }
}
