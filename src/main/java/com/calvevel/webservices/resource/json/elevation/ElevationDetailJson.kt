/*
 * Holds one labelled elevation figure with its unit and an integer value. Jackson fills it from
 * JSON, and Parcelable lets it pass between Android components.
 */
package com.calvevel.webservices.resource.json.elevation

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

data class ElevationDetailJson(
        @JsonProperty("label") val label: String?,
        @JsonProperty("unit") val unit: String?,
        @JsonProperty("value") val value: Int) : Parcelable {
    /**
     * Reads label, unit and value in the same order writeToParcel writes them, because a Parcel
     * stores no field names and any reordering would mix up the values.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(label)
        writeString(unit)
        writeInt(value)
    }

    companion object CREATOR : Parcelable.Creator<ElevationDetailJson> {
        override fun createFromParcel(source: Parcel): ElevationDetailJson = ElevationDetailJson(source)
        override fun newArray(size: Int): Array<ElevationDetailJson?> = arrayOfNulls(size)
    }
}
