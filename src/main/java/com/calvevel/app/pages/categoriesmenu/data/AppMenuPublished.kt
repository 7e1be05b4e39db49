/*
 * Holds an optional from and to string pair, read from JSON or a Parcel. Unknown JSON fields are
 * skipped, and null fields are left out when writing. The Parcel constructor must read in the same
 * order that writeToParcel writes.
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
data class AppMenuPublished(
    @JsonProperty("from") val from: String?,
    @JsonProperty("to") val to: String?
) : Serializable, Parcelable {

    /**
     * The order is from, then to. Swapping one side without the other exchanges the values with no
     * error.
     */
    constructor(parcel: Parcel) : this(
        from = parcel.readString(),
        to = parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Written as plain strings so the Parcel constructor can read them back with readString()
        dest.writeString(from)
        dest.writeString(to)
    }

    override fun describeContents() = 0

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<AppMenuPublished> {
            override fun createFromParcel(parcel: Parcel) = AppMenuPublished(parcel)

            override fun newArray(size: Int) = arrayOfNulls<AppMenuPublished>(size)
        }
    }
}
