/*
 * Groups a title Mode with a list of Mode items for a road book line, read from JSON or rebuilt
 * from a Parcel.
 */
package com.calvevel.webservices.resource.model.dao.roadbook

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.calvevel.webservices.resource.utils.json.route.Mode
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class RoadBookLineStops(
        @param:JsonProperty("title") val title: Mode,
        @param:JsonProperty("items") val items: List<Mode> = emptyList()
) : Parcelable, Serializable {

    /**
     * The title is read with Mode's class loader and asserted non-null. The items are filled into
     * a new list through Mode.CREATOR, following writeToParcel's order.
     */
    private constructor(parcel: Parcel) : this(
            title = parcel.readParcelable(Mode::class.java.classLoader)!!,
            items = mutableListOf<Mode>().apply { parcel.readTypedList(this, Mode.CREATOR) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeParcelable stores the class name that readParcelable needs. writeTypedList stores a
        // count and then each item without class names, so every item is rebuilt by Mode.CREATOR.
        parcel.writeParcelable(title, flags)
        parcel.writeTypedList(items)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoadBookLineStops> = object : Parcelable.Creator<RoadBookLineStops> {
            override fun createFromParcel(parcel: Parcel): RoadBookLineStops {
                return RoadBookLineStops(parcel)
            }

            override fun newArray(size: Int): Array<RoadBookLineStops?> {
                return arrayOfNulls(size)
            }
        }
    }
}
