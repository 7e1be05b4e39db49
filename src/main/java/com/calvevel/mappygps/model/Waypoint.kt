/*
 * Pairs a map coordinate with the TransportMode used to reach it and an optional name. The pair is
 * parcelable, so it can be passed between Android components.
 */
package com.calvevel.mappygps.model

import android.os.Parcel
import android.os.Parcelable
import com.mapbox.mapboxsdk.geometry.LatLng

data class Waypoint(val coordinate: LatLng, val transportMode: TransportMode, val name: String? = null):
    Parcelable {

    /**
     * Because the companion is named CREATOR, it becomes the static CREATOR field that Android
     * looks up to rebuild a Waypoint.
     */
    companion object CREATOR : Parcelable.Creator<Waypoint> {
        override fun createFromParcel(parcel: Parcel): Waypoint {
            return Waypoint(parcel)
        }

        override fun newArray(size: Int): Array<Waypoint?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads must follow writeToParcel's order: coordinate, transport mode, then name. A missing
     * coordinate or mode throws IllegalStateException, while a null name stays null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(LatLng::class.java.classLoader)
            ?: throw IllegalStateException("Waypoint missing parcel field coordinate"),
        parcel.readParcelable(TransportMode::class.java.classLoader)
            ?: throw IllegalStateException("Waypoint missing parcel field provider"),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(coordinate, flags)
        parcel.writeParcelable(transportMode, flags)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

}
