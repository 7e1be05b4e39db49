/*
 * Holds an ordered, mutable list of Polygon values as a GeoJSON MultiPolygon. Parsing maps each
 * element of the coordinates array to a Polygon, and output puts each polygon's toJSON result into
 * a new array. The setters change the existing list in place.
 */
package com.calvevel.webservices.resource.json.geojson

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.webservices.resource.utils.map
import org.json.JSONArray
import org.json.JSONObject

data class MultiPolygon(val polygons: MutableList<Polygon> = ArrayList()) : Geometry() {


    /**
     * Without a coordinates array, the geometry starts with an empty list.
     */
    constructor(json: JSONObject) : this(json.optJSONArray(JSON_COORDINATES)?.map { Polygon(it) }?.toMutableList() ?: ArrayList())


    override val type: String
        get() = CalvevelGeoJSON.MULTI_POLYGON


    fun addPolygon(polygon: Polygon) = polygons.add(polygon)

    fun removePolygon(polygon: Polygon) = polygons.remove(polygon)


    fun setPolygons(polygons: JSONArray?) = setPolygons(polygons?.map { Polygon(it) })

    override fun toJSONCoordinates(): JSONArray {
        val array = JSONArray()
        polygons.forEach {
            array.put(it.toJSON())
        }
        return array
    }


    /**
     * Clearing happens before adding, so null input empties the geometry.
     */
    fun setPolygons(newPolygons: List<Polygon>?) {
        polygons.clear()
        newPolygons?.let {
            polygons.addAll(it)
        }
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<MultiPolygon> {

            override fun createFromParcel(parcel: Parcel) = readParcel<MultiPolygon>(parcel)

            override fun newArray(size: Int) = arrayOfNulls<MultiPolygon>(size)
        }
    }
}
