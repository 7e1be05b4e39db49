/*
 * Converts a JSON position to a LatLng, with index 0 as longitude and index 1 as latitude; a
 * missing or non-numeric entry becomes 0.0, so [5.1] gives latitude 0.0.
 */
package com.calvevel.webservices.resource.json.geojson

import com.calvevel.common.model.LatLng
import org.json.JSONArray

internal object LatLngFromJsonArray : (JSONArray) -> LatLng {
    override fun invoke(it: JSONArray): LatLng {
        return LatLng(
                it.optDouble(LatLngList.LATITUDE_INDEX, 0.0),
                it.optDouble(LatLngList.LONGITUDE_INDEX, 0.0)
        )
    }
}
