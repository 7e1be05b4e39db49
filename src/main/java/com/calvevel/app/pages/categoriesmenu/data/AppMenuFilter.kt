/*
 * Carries three optional text fields of a menu filter, read from JSON or a Parcel. Jackson skips
 * unknown fields and leaves out null ones when writing. For a Parcel, writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.calvevel.app.pages.categoriesmenu.data

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Suppress("PROPERTY_WONT_BE_SERIALIZED")
data class AppMenuFilter(
    @JsonProperty("prefix") val prefix: String?,
    @JsonProperty("noFilterLabel") val noFilterLabel: String?,
    @JsonProperty("shortLabel") val shortLabel: String?
) : Serializable, Parcelable {

    /**
     * Reads in the same order that writeToParcel writes: prefix, noFilterLabel, shortLabel.
     * Reordering either side alone swaps the values silently.
     */
    constructor(parcel: Parcel) : this(
        prefix = parcel.readString(),
        noFilterLabel = parcel.readString(),
        shortLabel = parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Written as plain strings so the Parcel constructor can read them back with readString()
        dest.writeString(prefix)
        dest.writeString(noFilterLabel)
        dest.writeString(shortLabel)
    }

    /**
     * Zero, because no file descriptors are written.
     */
    override fun describeContents() = 0

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<AppMenuFilter> {
            override fun createFromParcel(parcel: Parcel) = AppMenuFilter(parcel)

            override fun newArray(size: Int) = arrayOfNulls<AppMenuFilter>(size)
        }
    }
}
