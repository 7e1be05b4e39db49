/*
 * GeoJSON LineString geometry backed by a LatLngList. The constructors read the coordinates array,
 * toJSONCoordinates writes it back through the list, and parcel reading goes through the shared
 * CalvevelGeoJSONObject.readParcel.
 */
package com.calvevel.webservices.resource.json.geojson

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.common.model.LatLng
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * LineString GeoJSON object
 * @property latLngList LatLngList
 */
data class LineString internal constructor(
    private val latLngList: LatLngList
) : Geometry() {

    /**
     * optJSONArray returns null when coordinates is absent or is not an array, which gives an
     * empty line.
     */
    constructor(json: JSONObject) : this(LatLngList(json.optJSONArray(JSON_COORDINATES)))

    constructor(positions: JSONArray?) : this(LatLngList(positions))

    override val type: String get() = CalvevelGeoJSON.LINE_STRING

    val latLngs: List<LatLng> get() = latLngList.latLngs

    fun isLinearRing() = latLngList.isLinearRing()

    @Throws(JSONException::class)
    override fun toJSONCoordinates() = latLngList.toJSON()

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<LineString> = object : Parcelable.Creator<LineString> {
            // The result is cast with as, so a parcel that holds another geometry type throws
            // ClassCastException.
            override fun createFromParcel(source: Parcel): LineString =
                    CalvevelGeoJSONObject.readParcel(source) as LineString

            override fun newArray(size: Int): Array<LineString?> = arrayOfNulls(size)
        }
    }
}
