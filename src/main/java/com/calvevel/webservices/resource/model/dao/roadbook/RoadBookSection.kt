/*
 * Holds one road book section parsed from JSON, with its mode, actions, elevation flag and
 * polyline points, made Parcelable for passing between Android components. The raw duration stays
 * private and is exposed as an integer and a label. writeToParcel and the private constructor
 * share one fixed layout: duration, mode, elevation byte, actions, then a point count followed by
 * that many double arrays.
 */
package com.calvevel.webservices.resource.model.dao.roadbook

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.calvevel.webservices.resource.utils.json.route.ValueUnitLabel
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class RoadBookSection(
    @JsonProperty("duration") private val _duration: ValueUnitLabel?,
    @JsonProperty("mode") val mode: String?,
    @JsonProperty("actions") val actions: List<RoadBookAction> = emptyList(),
    @JsonProperty("display_elevation") val displayElevation: Boolean = false,
    @JsonProperty("polyline_definition") val polylineDefinition: List<DoubleArray> = emptyList()

) : Parcelable, Serializable {

    // Named arguments are evaluated in written order, which follows the parcel layout.
    private constructor(parcel: Parcel) : this(
        _duration = parcel.readParcelable(ValueUnitLabel::class.java.classLoader),
        mode = parcel.readString(),
        displayElevation = parcel.readByte() == 1.toByte(),
        actions = ArrayList<RoadBookAction>().apply { parcel.readTypedList(this, RoadBookAction.CREATOR) },
        polylineDefinition = (0 until parcel.readInt()).map { parcel.createDoubleArray()!! }
    ) {
    }

    /**
     * This gives -1 when the duration object or its value is missing; otherwise toInt converts the
     * value to an integer.
     */
    val duration
        get() = _duration?.value?.toInt() ?: -1

    val durationLabel
        get() = _duration?.label

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(_duration, flags)
        parcel.writeString(mode)
        // The Boolean is stored as a byte, and the reader treats only 1 as true.
        parcel.writeByte(if (displayElevation) 1 else 0)
        parcel.writeTypedList(actions)
        // The count comes first so the reader knows how many arrays to read. For example, three
        // points are written as 3 followed by three double arrays. Each list element is non-null,
        // so the reader's !! holds for data written here.
        parcel.writeInt(polylineDefinition.size)
        polylineDefinition.forEach { parcel.writeDoubleArray(it)}
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoadBookSection> = object : Parcelable.Creator<RoadBookSection> {
            override fun createFromParcel(parcel: Parcel): RoadBookSection {
                return RoadBookSection(parcel)
            }

            override fun newArray(size: Int): Array<RoadBookSection?> {
                return arrayOfNulls(size)
            }
        }
    }
}
