/*
 * Holds one critair entry as four nullable strings. Jackson binds it from the id, label,
 * description and icon keys and skips unknown keys. For parcels, the same four strings are written
 * and read back in a fixed order.
 */
package com.calvevel.webservices.resource.json.inventory

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class CritairJson(
        @JsonProperty("id") val id: String?,
        @JsonProperty("label") val label : String?,
        @JsonProperty("description") val description: String?,
        @JsonProperty("icon") val icon: String?
        ): Parcelable, Serializable {

    /**
     * Reads in the order writeToParcel writes, so reordering one side means reordering the other.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(label)
        parcel.writeString(description)
        parcel.writeString(icon)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR lets it serve directly as the Parcelable creator field.
     */
    companion object CREATOR : Parcelable.Creator<CritairJson> {
        override fun createFromParcel(parcel: Parcel): CritairJson {
            return CritairJson(parcel)
        }

        override fun newArray(size: Int): Array<CritairJson?> {
            return arrayOfNulls(size)
        }
    }
}
