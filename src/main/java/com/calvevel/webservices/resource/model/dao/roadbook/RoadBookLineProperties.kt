/*
 * Holds a road book line's color and display style strings as read from JSON, ignoring unknown
 * keys. They can be moved through a Parcel or through Java serialization.
 */
package com.calvevel.webservices.resource.model.dao.roadbook

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class RoadBookLineProperties(
        @param:JsonProperty("color") val color: String?,
        @param:JsonProperty("display_style") val displayStyle: String?
) : Parcelable, Serializable {


    /**
     * Both strings may be null. They are read back in the order writeToParcel writes them, color
     * first, so the two methods must change together.
     */
    private constructor(parcel: Parcel) : this(
            color = parcel.readString(),
            displayStyle = parcel.readString()
    )

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(color)
        out.writeString(displayStyle)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        /**
         * Android looks up this static field to recreate instances from a Parcel.
         */
        @JvmField
        val CREATOR : Parcelable.Creator<RoadBookLineProperties> = object : Parcelable.Creator<RoadBookLineProperties> {
            override fun createFromParcel(parcel: Parcel): RoadBookLineProperties {
                return RoadBookLineProperties(parcel)
            }

            override fun newArray(size: Int): Array<RoadBookLineProperties?> {
                return arrayOfNulls(size)
            }
        }
    }
}
