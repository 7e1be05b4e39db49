/*
 * Holds one ad entry from a JSON response, read by Jackson with unknown fields ignored, and lets
 * it travel between Android components as a Parcelable or as Serializable.
 */
package com.calvevel.webservices.resource.json.vde

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class Ad(
    @JsonProperty("type") val type: String?,
    @JsonProperty("width") val width: Int?,
    @JsonProperty("height") val height: Int?,
    @JsonProperty("content") val content: String?
) : Parcelable, Serializable {

    /**
     * Reads the fields in the same order that writeToParcel writes them. Changing the order in
     * only one of the two would put values into the wrong fields.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        // writeValue keeps a null width or height distinct from a number. The matching readValue
        // with as? Int then restores it as null.
        parcel.writeValue(width)
        parcel.writeValue(height)
        parcel.writeString(content)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Ad> = object : Parcelable.Creator<Ad> {
            override fun createFromParcel(parcel: Parcel): Ad = Ad(parcel)

            override fun newArray(size: Int): Array<Ad?> = arrayOfNulls(size)
        }
    }
}
