/*
 * Declares what the alerting screen calls on its host: getters and setters for addresses, the map
 * area and the schedule, an itinerary fetch with its error callback, favorite editing and
 * validation.
 */
package com.calvevel.app.pages.alerting

import android.content.Context
import android.graphics.Rect
import com.calvevel.app.common.BaseGreenScreenFragmentListener
import com.calvevel.app.useraccount.data.CalvevelFavoriteType

interface MyAlertingFragmentListener : BaseGreenScreenFragmentListener {

    fun getDepartureAddress(): String?
    fun setDepartureAddress(departure: String?)
    fun getArrivalAddress(): String?
    fun setArrivalAddress(arrival: String?)
    fun fetchCarItinerary(context: Context, departureAddress: String?, arrivalAddress: String?)
    fun onErrorFetchCarItinerary()

    /**
     * These getter and setter types match the corresponding MyAlertingDataManager fields.
     */
    fun getMapCoordinates(): Rect
    fun setMapCoordinates(mapCoordinates: Rect)
    fun refreshMapPadding()

    fun openEditFavorite(currentAddress: String, type: CalvevelFavoriteType)

    fun isAlertingEnabled(): Boolean
    fun setAlertingEnabled(enabled: Boolean)
    /**
     * No setter is declared for the selected days, unlike the other schedule fields.
     */
    fun getSelectedDays(): BooleanArray
    fun getStartHour(): Int
    fun setStartHour(hour: Int)
    fun getStartMinute(): Int
    fun setStartMinute(minute: Int)

    fun onValidatePressed()
}
