package com.calvevel.services

import com.calvevel.services.requests.GetHotelRoomsRequest
import com.calvevel.webservices.resource.json.location.HotelRoomsJson
import com.calvevel.webservices.resource.model.dao.CalvevelHotelRooms
import io.reactivex.functions.Function

/**
 * Wraps the JSON response in CalvevelHotelRooms, carrying along the appId from the request params.
 */
class HotelRoomsMapper(private val params: GetHotelRoomsRequest.Params) : Function<HotelRoomsJson, CalvevelHotelRooms> {

    override fun apply(it: HotelRoomsJson): CalvevelHotelRooms {
        return CalvevelHotelRooms(it, params.appId)
    }
}
