/*
 * Holds an ordered, mutable list of LineString values as one GeoJSON geometry. Parsing turns each
 * element of the coordinates array into a LineString. Output builds a new array from each line's
 * toJSON result. The setters replace the contents of the existing list in place instead of
 * swapping in a new list.
 */
package com.calvevel.webservices.resource.json.geojson

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.webservices.resource.utils.map
import org.json.JSONArray
import org.json.JSONObject

data class MultiLineString(val lineStrings: MutableList<LineString> = ArrayList()) : Geometry() {


    constructor(json: JSONObject) : this(json.optJSONArray(JSON_COORDINATES))

    /**
     * A missing array yields an empty list, never null.
     */
    constructor(jsonArray: JSONArray?) : this(jsonArray?.map { LineString(it) }?.toMutableList() ?: ArrayList())


    override val type: String
        get() = CalvevelGeoJSON.MULTI_LINE_STRING


    fun addLineString(lineString: LineString) = lineStrings.add(lineString)

    fun removeLineString(lineString: LineString) = lineStrings.remove(lineString)


    fun setLineStrings(lineStrings: JSONArray?) = setLineStrings(lineStrings?.map { LineString(it) })

    override fun toJSONCoordinates(): JSONArray {
        val array = JSONArray()
        lineStrings.forEach {
            array.put(it.toJSON())
        }
        return array
    }


    /**
     * The list is cleared first, so a null argument leaves the geometry empty.
     */
    fun setLineStrings(newLineStrings: List<LineString>?) {
        lineStrings.clear()
        newLineStrings?.let {
            lineStrings.addAll(it)
        }
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<MultiLineString> {

            override fun createFromParcel(parcel: Parcel) = readParcel<MultiLineString>(parcel)

            override fun newArray(size: Int) = arrayOfNulls<MultiLineString>(size)
        }
    }
}
