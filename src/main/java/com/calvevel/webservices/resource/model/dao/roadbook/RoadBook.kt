/*
 * Models a route's road book. Its sections and summary are bound from JSON, while the elevation
 * profile and the expiry flag are skipped by Jackson. The parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, so the two must change together.
 */
package com.calvevel.webservices.resource.model.dao.roadbook

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.calvevel.webservices.resource.json.elevation.ElevationJson
import java.io.Serializable

/**
 * Unknown JSON keys are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RoadBook(
    @JsonProperty("sections") val roadBookSections: List<RoadBookSection> = emptyList(),
    @JsonProperty("summary") val summary: RoadBookSummary?,
    @JsonIgnore var elevation: ElevationJson?,
    @JsonIgnore val isExpired: Boolean = false
) : Parcelable, Serializable {

    private constructor(parcel: Parcel) : this(
        roadBookSections = ArrayList<RoadBookSection>().apply { parcel.readTypedList(this, RoadBookSection.CREATOR) },
        summary = parcel.readParcelable(RoadBookSummary::class.java.classLoader),
        elevation = parcel.readParcelable(ElevationJson::class.java.classLoader),
        isExpired = parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(roadBookSections)
        dest.writeParcelable(summary, flags)
        dest.writeParcelable(elevation, flags)
        // The boolean is stored as a byte, 1 or 0, and reading treats any nonzero byte as true.
        dest.writeByte(if (isExpired) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<RoadBook> {
            override fun createFromParcel(source: Parcel) = RoadBook(source)
            override fun newArray(size: Int) = arrayOfNulls<RoadBook>(size)
        }

        /**
         * Returns a road book marked as expired that carries no sections, summary or elevation.
         */
        fun buildExpiredRoadBook(): RoadBook {
            return RoadBook(roadBookSections = emptyList(), summary = null, elevation = null, isExpired = true)
        }
    }
}
