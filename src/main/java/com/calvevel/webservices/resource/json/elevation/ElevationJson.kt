/*
 * Collects an elevation summary: gain, loss, maximum and minimum as ElevationDetailJson, plus the
 * list of ElevationHeightJson points. Jackson fills it from JSON, and Parcelable writes each
 * nested part in a fixed order that the parcel constructor reads back.
 */
package com.calvevel.webservices.resource.json.elevation

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Without ignoreUnknown, any extra key in the JSON would make Jackson fail to deserialise this
 * class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ElevationJson(
        @JsonProperty("gain") val gain: ElevationDetailJson?,
        @JsonProperty("heights") val elevationHeightList: List<ElevationHeightJson>?,
        @JsonProperty("loss") val loss: ElevationDetailJson?,
        @JsonProperty("max_height") val maxHeight: ElevationDetailJson?,
        @JsonProperty("min_height") val minHeight: ElevationDetailJson?) : Parcelable {
    constructor(source: Parcel) : this(
            source.readParcelable<ElevationDetailJson>(ElevationDetailJson::class.java.classLoader),
            source.createTypedArrayList(ElevationHeightJson.CREATOR),
            source.readParcelable<ElevationDetailJson>(ElevationDetailJson::class.java.classLoader),
            source.readParcelable<ElevationDetailJson>(ElevationDetailJson::class.java.classLoader),
            source.readParcelable<ElevationDetailJson>(ElevationDetailJson::class.java.classLoader)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(gain, flags)
        // The list is written as a count followed by each element, with no class names. That is
        // why the constructor rebuilds it with ElevationHeightJson.CREATOR instead of
        // readParcelable, and a null list comes back as null.
        writeTypedList(elevationHeightList)
        writeParcelable(loss, flags)
        writeParcelable(maxHeight, flags)
        writeParcelable(minHeight, flags)
    }

    companion object CREATOR : Parcelable.Creator<ElevationJson> {
        override fun createFromParcel(source: Parcel): ElevationJson = ElevationJson(source)
        override fun newArray(size: Int): Array<ElevationJson?> = arrayOfNulls(size)
    }
}
