/*
 * Holds the parameters and session ID of a multi-path request and passes them between Android
 * components as a Parcelable, written and read in one fixed order; clear resets both fields to
 * null.
 */
package com.calvevel.app.pages.multipath.holder

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.app.pages.multipath.requests.MultiPathParamsHolder
import java.io.Serializable

data class MultiPathDataHolder(
    var multiPathParamsHolder: MultiPathParamsHolder? = null,
    var multiPathSessionId: String? = null
) : Serializable, Parcelable {

    /**
     * Reads the params holder and then the string, matching the order used by writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(MultiPathParamsHolder::class.java.classLoader),
        parcel.readString()
    )

    /**
     * After clearing, both fields are null, the same as in a default-constructed instance.
     */
    fun clear() {
        multiPathParamsHolder = null
        multiPathSessionId = null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(multiPathParamsHolder, flags)
        parcel.writeString(multiPathSessionId)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MultiPathDataHolder> {
            override fun createFromParcel(parcel: Parcel): MultiPathDataHolder
                    = MultiPathDataHolder(parcel)

            override fun newArray(size: Int): Array<MultiPathDataHolder?> = arrayOfNulls(size)
        }
    }
}
