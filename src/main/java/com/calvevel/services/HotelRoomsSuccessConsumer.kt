/*
 * Delivers the mapped hotel rooms to the listener, then drops this request's entry from
 * GetHotelRoomsDownloadManager's map by its key.
 */
package com.calvevel.services

import com.calvevel.webservices.resource.model.dao.CalvevelHotelRooms
import io.reactivex.functions.Consumer

class HotelRoomsSuccessConsumer(private val listener: RequestListener<CalvevelHotelRooms>, private val key: String) : Consumer<CalvevelHotelRooms> {

    override fun accept(it: CalvevelHotelRooms?) {
        listener.onRequestSuccess(it!!)
        GetHotelRoomsDownloadManager.cancelRequest(key)
    }
}
