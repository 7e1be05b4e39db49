/*
 * Returns the straight-line distance in whole metres between two points, using
 * Location.distanceBetween and truncating its float result.
 */
package com.calvevel.app.common.ad

import android.location.Location
import com.calvevel.common.model.LatLng

internal object LocationHelper {

    fun distanceBetween(departure: LatLng, arrival: LatLng): Int? {
        val results = FloatArray(1)
        Location.distanceBetween(departure.latitude, departure.longitude,
            arrival.latitude, arrival.longitude, results)
        return results.firstOrNull()?.toInt()
    }
}
