/*
 * Holds one integer priority taken from the "default" key of a JSON object, and carries it through
 * Android parcels and Java serialization without change.
 */
package com.calvevel.webservices.resource.model.dao.multipath

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject
import java.io.Serializable

data class MultipathSecondarySortingPriority(val default: Int) : Parcelable, Serializable {

    private constructor(parcel: Parcel) : this(parcel.readInt())
    /**
     * A null object, or a "default" value that is missing or not numeric, yields 0, so this
     * constructor does not fail on sparse input.
     */
    constructor(json: JSONObject?) : this(default = json?.optInt(KEY_DEFAULT) ?: 0)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This is the only field written, and the private parcel constructor reads it back with a
        // single readInt.
        parcel.writeInt(default)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        const val KEY_DEFAULT = "default"

        @JvmField
        val CREATOR = object : Parcelable.Creator<MultipathSecondarySortingPriority> {
            override fun createFromParcel(parcel: Parcel): MultipathSecondarySortingPriority {
                return MultipathSecondarySortingPriority(parcel)
            }

            override fun newArray(size: Int): Array<MultipathSecondarySortingPriority?> {
                return arrayOfNulls(size)
            }
        }
    }
}
