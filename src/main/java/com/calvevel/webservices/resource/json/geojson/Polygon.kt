/*
 * Holds a polygon as an ordered, mutable list of rings and converts it to and from GeoJSON-style
 * JSON. The JSON constructors map each inner position array of the coordinates to a Ring, and
 * toJSONCoordinates writes the rings back out in list order. Parcel reading is handed to
 * CalvevelGeoJSONObject.readParcel, and the result is cast to Polygon.
 */
package com.calvevel.webservices.resource.json.geojson

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.webservices.resource.utils.mapArray
import org.json.JSONArray
import org.json.JSONObject

data class Polygon(val rings: MutableList<Ring> = ArrayList()) : Geometry() {

    /**
     * A null array gives an empty, still mutable list, so addRing works on it afterwards.
     */
    constructor(rings: JSONArray?) : this(
            rings?.mapArray { positions: JSONArray -> Ring(positions) }?.toMutableList() ?: ArrayList()
    )

    /**
     * optJSONArray returns null when the coordinates key is missing, which gives an empty polygon
     * rather than an error.
     */
    constructor(json: JSONObject) : this(json.optJSONArray(JSON_COORDINATES))

    constructor(ring: Ring) : this(mutableListOf(ring))

    fun addRing(ring: Ring): Boolean {
        return rings.add(ring)
    }

    fun removeRing(ring: Ring): Boolean {
        return rings.remove(ring)
    }

    fun setRings(rings: JSONArray?) {
        setRings(rings?.mapArray { positions: JSONArray -> Ring(positions) })
    }

    fun setRings(rings: List<Ring>?) {
        // Clearing first makes this replace the rings instead of appending to them; passing null
        // leaves the polygon with no rings.
        this.rings.clear()
        rings?.also {
            this.rings.addAll(it)
        }
    }

    override val type: String
        get() = CalvevelGeoJSON.POLYGON

    override fun toJSONCoordinates(): JSONArray {
        // Each ring is written as its own nested array, giving an array of rings.
        val jsonRings = JSONArray()
        rings.forEach {
            jsonRings.put(it.toJSON())
        }
        return jsonRings
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Polygon> = object : Parcelable.Creator<Polygon> {
            override fun createFromParcel(parcel: Parcel): Polygon {
                // The cast throws if the parcel holds a different geometry type.
                return CalvevelGeoJSONObject.readParcel(parcel) as Polygon
            }

            override fun newArray(size: Int): Array<Polygon?> {
                return arrayOfNulls(size)
            }
        }
    }
}
