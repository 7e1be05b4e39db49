/*
 * Wraps a LatLngList as a GeoJSON MultiPoint and leaves both the parsing of the coordinates array
 * and its output to that list.
 */
package com.calvevel.webservices.resource.json.geojson

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class MultiPoint(val latLngList: LatLngList) : Geometry() {


    override val type: String
        get() = CalvevelGeoJSON.MULTI_POINT


    /**
     * A missing coordinates key is treated as an empty array, so null is never passed on.
     */
    constructor(json: JSONObject) : this(json.optJSONArray(JSON_COORDINATES) ?: JSONArray())

    constructor(positions: JSONArray) : this(LatLngList(positions))


    @Throws(JSONException::class)
    override fun toJSONCoordinates() = latLngList.toJSON()


    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<MultiPoint> {

            override fun createFromParcel(source: Parcel) = readParcel<MultiPoint>(source)

            override fun newArray(size: Int) = arrayOfNulls<MultiPoint>(size)
        }
    }
}
