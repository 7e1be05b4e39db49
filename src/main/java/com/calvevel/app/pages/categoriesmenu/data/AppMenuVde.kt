/*
 * A menu entry model whose two nullable fields Jackson maps from the JSON keys "active" and
 * "displayInfoFromAppId". Unknown keys are skipped on input and null fields are left out on
 * output. The same object can also travel through Java serialization or an Android Parcel, and the
 * parcel constructor reads fields in the order writeToParcel writes them.
 */
package com.calvevel.app.pages.categoriesmenu.data

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
data class AppMenuVde(
        @JsonProperty(value = "active") val active: Boolean?,
        @JsonProperty(value = "displayInfoFromAppId") val displayInfoFromAppId: String?)
    : Serializable, Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppMenuVde> = object : Parcelable.Creator<AppMenuVde> {
            override fun createFromParcel(parcel: Parcel): AppMenuVde = AppMenuVde(parcel)
            override fun newArray(size: Int): Array<AppMenuVde?> = arrayOfNulls(size)
        }
    }


    /**
     * Must read in the same order writeToParcel writes: active first, then displayInfoFromAppId.
     * readValue brings back a null active as null rather than false.
     */
    constructor(parcel: Parcel) : this(
            parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue, not a plain boolean write, so that a null active stays distinct from false
        // after the round trip.
        parcel.writeValue(active)
        parcel.writeString(displayInfoFromAppId)
    }

    override fun describeContents(): Int = 0


}
