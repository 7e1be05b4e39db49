/*
 * Formats coordinates with six decimals under Locale.US, so the decimal separator is a dot. The
 * pair form puts longitude first.
 */
package com.calvevel.webservices.resource.utils

import com.calvevel.common.model.LatLng
import java.util.Locale

object CoordinatesUtils {

    const val COORDINATE_FORMATTER = "%.6f"
    const val COORDINATES_FORMATTER = COORDINATE_FORMATTER + "," + COORDINATE_FORMATTER

    /**
     * Returns null for a null LatLng; latitude 48.5, longitude 2.25 gives "2.250000,48.500000".
     */
    fun getCoordinatesForMultiPathRequests(latLng: LatLng?): String? = latLng?.let {
        String.format(Locale.US, COORDINATES_FORMATTER, it.longitude, it.latitude)
    }

    fun getCoordinatesForMultiPathRequests(coordinate: Double): String =
            String.format(Locale.US, COORDINATE_FORMATTER, coordinate)
}
