/*
 * Holds one timeline entry of a road book: line properties, a Mode label, and start and end icon
 * strings. Jackson builds it from snake_case JSON keys and skips any unknown key. Android rebuilds
 * it from a Parcel through CREATOR, which calls the private Parcel constructor.
 */
package com.calvevel.webservices.resource.model.dao.roadbook

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.calvevel.webservices.resource.utils.json.route.Mode
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class RoadBookTimeLine(
    @JsonProperty("line_properties") val lineProperties: RoadBookLineProperties?,
    @JsonProperty("label") val label: Mode?,
    @JsonProperty("start_icon") val startIcon: String?,
    @JsonProperty("end_icon") val endIcon: String?
) : Parcelable, Serializable {
    /**
     * Reads fields in the same order that writeToParcel writes them, so adding or moving a field
     * means changing both places, or every later read is shifted.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readParcelable(RoadBookLineProperties::class.java.classLoader),
        parcel.readParcelable(Mode::class.java.classLoader),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(lineProperties, flags)
        dest.writeParcelable(label, flags)
        dest.writeString(startIcon)
        dest.writeString(endIcon)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoadBookTimeLine> = object : Parcelable.Creator<RoadBookTimeLine> {
            override fun createFromParcel(source: Parcel): RoadBookTimeLine {
                return RoadBookTimeLine(source)
            }

            override fun newArray(size: Int): Array<RoadBookTimeLine?> {
                return arrayOfNulls(size)
            }
        }
    }
}
