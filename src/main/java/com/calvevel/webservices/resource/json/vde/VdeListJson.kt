/*
 * Holds the list of app ids from a JSON response and carries it between Android components as a
 * Parcelable or as Serializable.
 */
package com.calvevel.webservices.resource.json.vde

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class VdeListJson(
    @JsonProperty("appIds") val appIds: List<String>
) : Parcelable, Serializable {

    /**
     * Fills a fresh ArrayList from the parcel with readStringList, which matches the single
     * writeStringList call in writeToParcel.
     */
    private constructor(parcel: Parcel) : this(
        ArrayList<String>().apply { parcel.readStringList(this) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(appIds)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VdeListJson> = object : Parcelable.Creator<VdeListJson> {
            override fun createFromParcel(parcel: Parcel): VdeListJson = VdeListJson(parcel)

            override fun newArray(size: Int): Array<VdeListJson?> = arrayOfNulls(size)
        }
    }
}
