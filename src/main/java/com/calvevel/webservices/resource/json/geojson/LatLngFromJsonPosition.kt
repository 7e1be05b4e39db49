/*
 * Does the same conversion as LatLngFromJsonArray and is used by LatLngList.setPositions; absent
 * or non-numeric entries default to 0.0.
 */
package com.calvevel.webservices.resource.json.geojson

import com.calvevel.common.model.LatLng
import org.json.JSONArray

internal object LatLngFromJsonPosition : (JSONArray) -> LatLng {
    override fun invoke(it: JSONArray): LatLng {
        return LatLng(
                it.optDouble(LatLngList.LATITUDE_INDEX, 0.0),
                it.optDouble(LatLngList.LONGITUDE_INDEX, 0.0)
        )
    }
}
