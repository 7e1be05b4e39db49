/*
 * Converts a GeoJSON-ordered longitude, latitude double array to a LatLng; an array shorter than
 * two elements throws an index exception.
 */
package com.calvevel.webservices.resource.json.geojson

import com.calvevel.common.model.LatLng

internal object LatLngFromDoubleArray : (DoubleArray) -> LatLng {
    override fun invoke(it: DoubleArray): LatLng {
        return LatLng(
                it[LatLngList.LATITUDE_INDEX],
                it[LatLngList.LONGITUDE_INDEX]
        )
    }
}
