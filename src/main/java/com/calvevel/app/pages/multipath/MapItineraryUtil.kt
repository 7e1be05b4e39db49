/*
 * Loads the arrival, departure and step marker bitmaps and fills a four-slot inset array for the
 * route map. One overload writes slots 0 and 2 from half the arrival marker width. The other
 * writes slots 1 and 3 from the marker heights, based on the latitudes of the itinerary's
 * departure, arrival and step. The two overloads touch different slots, so calling both in either
 * order fills the whole array.
 */
package com.calvevel.app.pages.multipath

import android.content.Context
import android.graphics.Bitmap
import com.calvevel.app.R
import com.calvevel.app.common.search.SearchHolder
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder
import com.calvevel.utils.MarkerBitmapUtils
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

class MapItineraryUtil
{
    companion object
    {
        // Chooses one of two layouts for slots 1 and 3, so the array must hold at least four
        // entries.
        private fun setMarkerInsetsByLatitude(
            insets: IntArray,
            arrivalMarkerHeight: Int,
            stepDepartureMarkerHeight: Int,
            departureLocation: CalvevelLocation?,
            arrivalLocation: CalvevelLocation?,
            stepLocation: CalvevelLocation?
        )
        {
            // Without both end points no layout is chosen, and slots 1 and 3 keep their previous
            // values.
            if (departureLocation == null || arrivalLocation == null) return

            var isArrivalNorth = arrivalLocation.coordinate.latitude >= departureLocation.coordinate.latitude
            // A step only matters when arrival is already at or north of departure, and then
            // arrival must also be at or north of the step. For example, departure 45, arrival 46
            // and step 47 make this false, so the else branch runs.
            if (stepLocation?.coordinate != null && isArrivalNorth)
            {
                isArrivalNorth = arrivalLocation.coordinate.latitude >= stepLocation.coordinate.latitude
            }

            if (isArrivalNorth)
            {
                insets[1] = arrivalMarkerHeight
                insets[3] = stepDepartureMarkerHeight
            }
            else
            {
                // Arrival lies south of departure or of the step, so slot 1 gets twice the
                // step/departure marker height and slot 3 gets zero.
                insets[1] = stepDepartureMarkerHeight * 2
                insets[3] = 0
            }
        }

        @JvmStatic
        fun getBitmapArrivalMarker(context: Context): Bitmap
        {
            return MarkerBitmapUtils.getBitmap(context, R.drawable.gps_arrival_marker)
        }

        @JvmStatic
        fun getBitmapDepartureMarker(context: Context): Bitmap
        {
            return MarkerBitmapUtils.getBitmap(context, R.drawable.map_route_step_start)
        }

        @JvmStatic
        fun getBitmapStepMarker(context: Context): Bitmap
        {
            return MarkerBitmapUtils.getBitmap(context, R.drawable.map_route_step_number)
        }

        @JvmStatic
        fun initRouteMapViewInsets(
            routeMapViewInsets: IntArray,
            arrivalMarkerHeight: Int,
            stepDepartureMarkerHeight: Int,
            itineraryDataHolder: ItineraryFormDataHolder
        )
        {
            val departureHolder: SearchHolder? = itineraryDataHolder.departureHolder
            val arrivalHolder: SearchHolder? = itineraryDataHolder.arrivalHolder
            val stepHolder: SearchHolder? = itineraryDataHolder.stepHolder
            setMarkerInsetsByLatitude(
                routeMapViewInsets,
                arrivalMarkerHeight,
                stepDepartureMarkerHeight,
                departureHolder?.calvevelLocation,
                arrivalHolder?.calvevelLocation,
                stepHolder?.calvevelLocation
            )
        }

        // Integer division rounds down, so a 45-pixel-wide marker gives 22 in both slots.
        @JvmStatic
        fun initRouteMapViewInsets(
            routeMapViewInsets: IntArray,
            arrivalMarkerBitmap: Bitmap
        )
        {
            routeMapViewInsets[0] = arrivalMarkerBitmap.width / 2
            routeMapViewInsets[2] = arrivalMarkerBitmap.width / 2
        }
    }
}
