/*
 * Describes a sub-type by its parent and id, read from JSON with unknown fields ignored and
 * missing fields defaulting to empty strings, and passed between Android components as a
 * Parcelable.
 */
package com.calvevel.webservices.resource.json

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

import kotlin.jvm.JvmField

@JsonIgnoreProperties(ignoreUnknown = true)
data class SubType(
    @JsonProperty("parent") val parent: String = "",
    @JsonProperty("id") val id: String = ""
) :
    Parcelable,
    Serializable {
    /**
     * Reads the fields in the same order writeToParcel writes them, parent then id; a null read
     * becomes an empty string.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int,
    ) {
        parcel.writeString(parent)
        parcel.writeString(id)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubType> =
            object : Parcelable.Creator<SubType> {
                override fun createFromParcel(parcel: Parcel) = SubType(parcel)

                override fun newArray(size: Int) = arrayOfNulls<SubType>(size)
            }
    }
}
