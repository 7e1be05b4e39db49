/*
 * Describes a point of interest attached to a road-book action. It is bound from JSON with the
 * "icon" key mapped to type, and it is sent through parcels as three strings in a fixed order.
 */
package com.calvevel.webservices.resource.model.dao.roadbook

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class RoadBookActionPOI(

    @JsonProperty("color") val color: String?,
    @JsonProperty("label") val label: String?,
    @JsonProperty("icon") val type: String?

) : Parcelable, Serializable {

    /**
     * This value is neither parcelled nor read from JSON. It is recomputed on every construction,
     * so it is true exactly when type is non-null, including after unparcelling.
     */
    @JsonIgnore
    val isKnown: Boolean = type != null

    private constructor(parcel: Parcel) : this(
        color = parcel.readString(),
        label = parcel.readString(),
        type = parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(color)
        dest.writeString(label)
        dest.writeString(type)
    }

    override fun describeContents() = 0

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<RoadBookActionPOI> {
            override fun createFromParcel(source: Parcel) = RoadBookActionPOI(source)
            override fun newArray(size: Int) = arrayOfNulls<RoadBookActionPOI>(size)
        }
    }
}
