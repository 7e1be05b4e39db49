/*
 * Points to a panoramic image by direction, id and URL, with yaw and a lat, lng, alt position.
 * Jackson fills it from JSON, and it can also travel in a Parcel. Any of the three strings may be
 * null. The parcel form is the three strings followed by the four doubles, and the reader and
 * writer must keep that order.
 */
package com.calvevel.webservices.resource.model.dao

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Extra keys in the JSON are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class CalvevelPanoId(
    @JsonProperty("direction")
    val direction: String?,
    @JsonProperty("panoramicId")
    val panoramicId: String?,
    @JsonProperty("url")
    val url: String?,
    @JsonProperty(defaultValue = "0.0", value = "yaw")
    val yaw: Double,
    @JsonProperty(defaultValue = "0.0", value = "lat")
    val lat: Double,
    @JsonProperty(defaultValue = "0.0", value = "lng")
    val lng: Double,
    @JsonProperty(defaultValue = "0.0", value = "alt")
    val alt: Double
): Parcelable, Serializable {
    /**
     * Reads direction, panoramicId and url, then yaw, lat, lng and alt, matching writeToParcel;
     * reordering either side mixes up the values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble()
    )

    /**
     * Null strings are written as null and come back as null in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(direction)
        parcel.writeString(panoramicId)
        parcel.writeString(url)
        parcel.writeDouble(yaw)
        parcel.writeDouble(lat)
        parcel.writeDouble(lng)
        parcel.writeDouble(alt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalvevelPanoId> {
            override fun createFromParcel(parcel: Parcel): CalvevelPanoId {
                return CalvevelPanoId(parcel)
            }

            override fun newArray(size: Int): Array<CalvevelPanoId?> {
                return arrayOfNulls(size)
            }
        }
    }

}
