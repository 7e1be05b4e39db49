/*
 * Reports a hotel-rooms error to the listener, then removes this request's entry from
 * GetHotelRoomsDownloadManager by key and hands it to cancelDisposable.
 */
package com.calvevel.services

import com.calvevel.webservices.resource.model.dao.CalvevelHotelRooms
import io.reactivex.functions.Consumer

class HotelRoomsFailureConsumer(private val listener: RequestListener<CalvevelHotelRooms>, private val key: String) : Consumer<Throwable> {

    override fun accept(it: Throwable?) {
        listener.onRequestFailure(it!!)
        GetHotelRoomsDownloadManager.cancelRequest(key)
    }
}
