/*
 * Holds one point of an elevation profile: a distance, an integer height and a latitude/longitude
 * pair. Jackson fills it from JSON, and Parcelable lets it pass between Android components.
 */
package com.calvevel.webservices.resource.json.elevation

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

data class ElevationHeightJson(
        @JsonProperty("distance") val distance: Int,
        @JsonProperty("height") val height: Int,
        @JsonProperty("lat") val lat: Double,
        @JsonProperty("lng") val lng: Double) : Parcelable {
    /**
     * Mirrors writeToParcel exactly, with two ints and then two doubles. A change in order or type
     * on either side would corrupt every read that follows.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readDouble(),
            source.readDouble()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(distance)
        writeInt(height)
        writeDouble(lat)
        writeDouble(lng)
    }

    companion object CREATOR : Parcelable.Creator<ElevationHeightJson> {
        override fun createFromParcel(source: Parcel): ElevationHeightJson = ElevationHeightJson(source)
        override fun newArray(size: Int): Array<ElevationHeightJson?> = arrayOfNulls(size)
    }
}
