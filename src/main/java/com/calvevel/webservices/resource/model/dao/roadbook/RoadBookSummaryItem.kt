/*
 * Describes one key-information entry of a road book summary: an id, a label and a value with
 * unit. Jackson builds it from JSON, and it is parcelled inside RoadBookSummary's typed list
 * through CREATOR.
 */
package com.calvevel.webservices.resource.model.dao.roadbook

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.calvevel.webservices.resource.utils.json.route.ValueUnitLabel
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class RoadBookSummaryItem(
    @JsonProperty("id")
    val id: String?,
    @JsonProperty("label")
    val label: String?,
    @JsonProperty("content")
    val content: ValueUnitLabel?,
) : Parcelable, Serializable {
    /**
     * Reads the fields in the same order that writeToParcel writes them. Changing one side without
     * the other shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(ValueUnitLabel::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(label)
        // The nested ValueUnitLabel is written with its class name, which is why the reader passes
        // that class's loader.
        parcel.writeParcelable(content, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RoadBookSummaryItem> {
            override fun createFromParcel(parcel: Parcel): RoadBookSummaryItem {
                return RoadBookSummaryItem(parcel)
            }

            override fun newArray(size: Int): Array<RoadBookSummaryItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
