/*
 * Keeps the latest location and computes the bearing from an earlier location to it.
 */
package com.calvevel.mappygps.controller.gps

import android.location.Location

import com.mapbox.geojson.Point
import com.mapbox.turf.TurfMeasurement

internal class CoordinatesHolder {

    var currentLocation: Location? = null

    fun getGPSBearingLocation(previousLocation: Location): Int? {
        val pointLocation: Point =
            Point.fromLngLat(previousLocation.longitude, previousLocation.latitude)
        val pointReference: Point = currentLocation?.let {
            Point.fromLngLat(it.longitude, it.latitude)
        } ?: return null
        // Turf gives degrees in the range -180 to 180, and toInt truncates toward zero, so 45.9
        // becomes 45 and -10.7 becomes -10.
        return TurfMeasurement.bearing(pointLocation, pointReference).toInt()
    }


}
