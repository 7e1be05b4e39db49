/*
 * Wraps a LatLngList as one polygon ring and forwards every list operation to it. Parceling writes
 * the wrapped list as a single nested parcelable, and the private parcel constructor reads it back
 * with that class's loader.
 */
package com.calvevel.webservices.resource.json.geojson

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.common.model.LatLng
import org.json.JSONArray
import java.io.Serializable

data class Ring(private val latLngList: LatLngList) : Parcelable, Serializable, ILatLngList {

    constructor(positions: JSONArray) : this(LatLngList(positions))

    constructor(positions: Array<DoubleArray>) : this(LatLngList(positions))

    /**
     * The !! throws if the parcel held a null list.
     */
    private constructor(parcel: Parcel) : this(parcel.readParcelable<LatLngList>(LatLngList::class.java.classLoader)!!)

    override fun clearPositions() {
        latLngList.clearPositions()
    }

    override fun close() {
        latLngList.close()
    }

    override fun isLinearRing(): Boolean {
        return latLngList.isLinearRing()
    }

    override fun setPositions(positions: JSONArray?) {
        latLngList.setPositions(positions)
    }

    /**
     * Computed once on first access; later calls to setPositions, clearPositions or close change
     * the wrapped list but not this cached value.
     */
    val latLngs: List<LatLng> by lazy { latLngList.latLngs }

    fun toJSON(): JSONArray {
        return latLngList.toJSON()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Must stay in step with the private parcel constructor, which reads exactly this one
        // parcelable.
        dest.writeParcelable(latLngList, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Ring> = object : Parcelable.Creator<Ring> {
            override fun createFromParcel(parcel: Parcel): Ring {
                return Ring(parcel)
            }

            override fun newArray(size: Int): Array<Ring?> {
                return arrayOfNulls(size)
            }
        }
    }
}
