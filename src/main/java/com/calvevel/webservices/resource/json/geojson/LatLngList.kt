/*
 * Keeps an ordered, mutable list of LatLng points and converts it to and from GeoJSON position
 * arrays, raw double arrays and Android parcels. The constructors or setPositions fill the list,
 * close appends the first point to form a ring, and toJSON writes each point back in longitude,
 * latitude order. The parcel writer and the private parcel constructor both use the typed-list
 * format, so they must stay paired.
 */
package com.calvevel.webservices.resource.json.geojson

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.VisibleForTesting
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.utils.mapArray
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONException

/**
 * List of LatLng objects
 */
data class LatLngList(val latLngs: MutableList<LatLng> = mutableListOf()) : Parcelable, Serializable, ILatLngList {

    /**
     * A null array gives an empty list instead of an error.
     */
    constructor(positions: JSONArray?) : this(positions?.mapArray(LatLngFromJsonArray)?.toMutableList() ?: mutableListOf())

    constructor(latLngs: Array<DoubleArray>) : this(latLngs.asSequence().map(LatLngFromDoubleArray).toMutableList())

    private constructor(parcel: Parcel) : this(ArrayList<LatLng>().apply {
        parcel.readTypedList(this, LatLng.CREATOR)
    })

    private val head: LatLng? get() = latLngs.firstOrNull()
    private val tail: LatLng? get() = latLngs.lastOrNull()

    @Throws(JSONException::class)
    private fun toJSONArray(latLng: LatLng): JSONArray {
        // Longitude goes first so the output matches the index constants that the converters read.
        return JSONArray().apply {
            put(latLng.longitude)
            put(latLng.latitude)
        }
    }

    @VisibleForTesting
    fun addPosition(position: LatLng) = latLngs.add(position)

    override fun clearPositions() = latLngs.clear()

    /**
     * Appends the first point when the list is not yet a ring, and an empty list stays empty. For
     * example, A,B,C becomes A,B,C,A. Because fewer than four points never count as a ring, A,B,A
     * also gets A appended.
     */
    override fun close() {
        if (!isLinearRing()) {
            head?.let {
                addPosition(it)
            }
        }
    }

    /**
     * Returns true only when there are four or more points and the first and last points compare
     * equal.
     */
    override fun isLinearRing() = if (latLngs.size < 4) false else head == tail

    override fun setPositions(positions: JSONArray?) {
        latLngs.clear()
        if (positions != null) {
            latLngs.addAll(positions.mapArray(LatLngFromJsonPosition))
        }
    }

    @Throws(JSONException::class)
    fun toJSON(): JSONArray = JSONArray().apply {
        latLngs.forEach { put(toJSONArray(it)) }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(latLngs)
    }

    override fun describeContents() = 0

    companion object {
        // GeoJson use lon/lat index
        const val LONGITUDE_INDEX = 0
        const val LATITUDE_INDEX = 1

        @JvmField
        val CREATOR: Parcelable.Creator<LatLngList> = object : Parcelable.Creator<LatLngList> {
            override fun createFromParcel(source: Parcel): LatLngList = LatLngList(source)

            override fun newArray(size: Int): Array<LatLngList?> = arrayOfNulls(size)
        }
    }
}
