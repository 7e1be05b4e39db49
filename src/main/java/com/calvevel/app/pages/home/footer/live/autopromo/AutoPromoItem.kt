/*
 * Holds one promo entry: a title, a message and an image name. Gson fills it from JSON by the
 * serialized names, and Parcelable lets it travel inside a Bundle.
 */
package com.calvevel.app.pages.home.footer.live.autopromo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * represents a live promotional item
 */
data class AutoPromoItem(
        @SerializedName("title")
        val title: String,
        @SerializedName("message")
        val message: String,
        @SerializedName("imageURL")
        val image: String
) : Parcelable {

    /**
     * Fields are read in the same order writeToParcel writes them (title, message, image).
     * Changing either order swaps values, and each !! throws on a null string.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(message)
        parcel.writeString(image)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR when it rebuilds the item from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<AutoPromoItem> {
        override fun createFromParcel(parcel: Parcel): AutoPromoItem {
            return AutoPromoItem(parcel)
        }

        override fun newArray(size: Int): Array<AutoPromoItem?> {
            return arrayOfNulls(size)
        }
    }
}
