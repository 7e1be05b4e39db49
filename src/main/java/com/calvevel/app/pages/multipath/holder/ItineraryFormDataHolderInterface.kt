/*
 * Declares the contract of an itinerary form: the three mutable search holders, the date and the
 * departure flag, plus the values and queries derived from them. ItineraryFormDataHolder
 * implements it and narrows copy to its own type.
 */
package com.calvevel.app.pages.multipath.holder

import com.calvevel.app.common.search.SearchHolder
import com.calvevel.app.pages.multipath.MyPositionType
import com.calvevel.app.tmp_gps.CalvevelGPSRouteParamsHolder
import com.calvevel.common.model.GeoBounds
import java.util.Date

interface ItineraryFormDataHolderInterface {
    var departureHolder: SearchHolder?
    var stepHolder: SearchHolder?
    var arrivalHolder: SearchHolder?
    var date: Date?
    var isDeparture: Boolean

    val bounds: GeoBounds
    val copy: ItineraryFormDataHolderInterface
    val distanceAsTheCrowFlies: Int
    val GPSRouteParams: CalvevelGPSRouteParamsHolder?
    val myPositionSearchHolder : SearchHolder?
    val myPositionType: MyPositionType
    val isArrivalMyPosition: Boolean
    val isDepartureMyPosition: Boolean
    val isStepMyPosition: Boolean

    fun hasItinerary(): Boolean
    fun hasOnlyMyPosition(): Boolean
    fun setDateNow()
}
