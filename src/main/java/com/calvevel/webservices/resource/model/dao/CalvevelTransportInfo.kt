/*
 * Holds a transport mode and its line names, built from TransportInfoJson or restored from a
 * Parcel, and written to a Parcel in the same order: mode, then the line list.
 */
package com.calvevel.webservices.resource.model.dao

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.webservices.resource.json.location.TransportInfoJson
import java.io.Serializable
import kotlin.jvm.JvmField

data class CalvevelTransportInfo(val mode: String? = null, val lines :List<String>? = null) : Parcelable, Serializable {

    /**
     * Reads in the order writeToParcel writes; lines is never null after reading, so a null list
     * does not come back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
       arrayListOf<String>().apply{parcel.readStringList(this)}

    ) {
    }

    /**
     * Null entries in the JSON line list are dropped, while a null list stays null.
     */
    constructor(transportInfo: TransportInfoJson) : this(transportInfo.mode, transportInfo.lines?.filterNotNull())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mode)
        parcel.writeStringList(lines)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<CalvevelTransportInfo> {

            override fun createFromParcel(parcel: Parcel): CalvevelTransportInfo {
                return CalvevelTransportInfo(parcel)
            }

            override fun newArray(size: Int): Array<CalvevelTransportInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
