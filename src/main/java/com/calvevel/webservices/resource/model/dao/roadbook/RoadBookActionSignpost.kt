/*
 * Describes a signpost on a road-book action: an id plus two lists of signpost items. Lines pass
 * through ActionSignpostLinesConverter, which flattens the nested item groups of each line, while
 * route numbers are bound directly as a list of items.
 */
package com.calvevel.webservices.resource.model.dao.roadbook

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.io.Serializable

/**
 * Unknown JSON keys are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RoadBookActionSignpost(
    @JsonProperty("lines") @JsonDeserialize(converter = ActionSignpostLinesConverter::class) val lines: List<RoadBookActionSignpostItem> = emptyList(),
    @JsonProperty("id") val id: Long,
    @JsonProperty("route_numbers") val routeNumbers: List<RoadBookActionSignpostItem> = emptyList()
) : Parcelable, Serializable {

    /**
     * Reads lines, then id, then route numbers, matching the order in writeToParcel; changing the
     * order on either side would misread the parcel.
     */
    private constructor(parcel: Parcel) : this(
        lines = ArrayList<RoadBookActionSignpostItem>().apply { parcel.readTypedList(this, RoadBookActionSignpostItem.CREATOR) },
        id = parcel.readLong(),
        routeNumbers = ArrayList<RoadBookActionSignpostItem>().apply { parcel.readTypedList(this, RoadBookActionSignpostItem.CREATOR) }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(lines)
        dest.writeLong(id)
        dest.writeTypedList(routeNumbers)
    }

    override fun describeContents() = 0

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<RoadBookActionSignpost> {
            override fun createFromParcel(source: Parcel) = RoadBookActionSignpost(source)
            override fun newArray(size: Int) = arrayOfNulls<RoadBookActionSignpost>(size)
        }
    }
}
