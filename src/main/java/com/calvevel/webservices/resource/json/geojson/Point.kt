/*
 * Represents a single GeoJSON position as an optional LatLng. Parsing reads the coordinates array
 * in GeoJSON order, longitude first, and output writes it back in the same order. A Point without
 * a position serializes to an empty array.
 */
package com.calvevel.webservices.resource.json.geojson

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.common.model.LatLng
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class Point(val latLng: LatLng? = null) : Geometry() {


    override val type: String
        get() = CalvevelGeoJSON.POINT


    companion object {

        const val MIN_LENGTH = 2
        const val LONGITUDE_INDEX = 0
        const val LATITUDE_INDEX = 1

        @JvmField
        val CREATOR = object : Parcelable.Creator<Point> {

            override fun createFromParcel(source: Parcel) = readParcel<Point>(source)

            override fun newArray(size: Int) = arrayOfNulls<Point>(size)
        }
    }


    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.optJSONArray(JSON_COORDINATES))

    /**
     * Arrays shorter than MIN_LENGTH give a null position. For [13.4, 52.5], index 1 gives
     * latitude 52.5 and index 0 gives longitude 13.4. Extra elements are ignored.
     */
    @Throws(JSONException::class)
    constructor(jsonArray: JSONArray?) : this(if (jsonArray != null && jsonArray.length() >= MIN_LENGTH) LatLng(
        jsonArray.getDouble(LATITUDE_INDEX),
        jsonArray.getDouble(LONGITUDE_INDEX)
    )
            else null)


    @Throws(JSONException::class)
    override fun toJSONCoordinates(): JSONArray {
        val array = JSONArray()
        latLng?.let {
            array.put(it.longitude) // Longitude
            array.put(it.latitude) // Latitude
        }
        return array
    }
}
