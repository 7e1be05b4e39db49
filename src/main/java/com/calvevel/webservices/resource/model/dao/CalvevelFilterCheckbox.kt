/*
 * Models a checkbox filter that, when checked, adds its value under its parameter key to a
 * request's key/value map. It can be built from a PoiFilterJson, copied from another checkbox, or
 * restored from a Parcel. The parcel layout written by writeToParcel starts with type, which
 * CREATOR reads first and then passes with the parcel to the constructor that reads the remaining
 * fields.
 */
package com.calvevel.webservices.resource.model.dao

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.VisibleForTesting
import com.calvevel.webservices.resource.model.filters.PoiFilterJson

data class CalvevelFilterCheckbox(
    override val type: String,
    override val label: String?,
    override val subLabel: String?,
    override var isUsedByUser: Boolean = false,
    val parameter: String,
    val value: String,
    var isChecked: Boolean = false
) : CalvevelPoiFilter() {

    /**
     * The JSON filter must carry both a parameter and a value, since a null in either throws a
     * NullPointerException here. Both flags start false.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    constructor(filter: PoiFilterJson) : this(
        filter.type,
        filter.label,
        filter.subLabel,
        false,
        filter.parameter!!,
        filter.value!!,
        false
    )

    /**
     * Used to create a copy of [origin].
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    constructor(origin: CalvevelFilterCheckbox) : this(
        origin.type,
        origin.label,
        origin.subLabel,
        origin.isUsedByUser,
        origin.parameter,
        origin.value,
        origin.isChecked
    )

    /**
     * Expects type to have been read already by CREATOR. The remaining fields are read in the
     * order writeToParcel writes them, and any non-zero byte means true.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    constructor(type: String, parcel: Parcel) : this(
        type,
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readByte() != 0.toByte()
    )

    override fun fillRequestParameters(keyValueFilter: HashMap<String, String>) {
        // Unchecked boxes and empty values add nothing. Example: two checked boxes sharing
        // parameter "cat" with values "a" then "b" leave "a,b" under "cat".
        if (value.isNotEmpty() && isChecked) {
            //add to the request parameter the value with the given parameter key
            //if the key already exists, just add the value to the already existing values
            val existingValue = keyValueFilter[parameter]
            keyValueFilter[parameter] = if (existingValue.isNullOrEmpty()) {
                value
            } else {
                "$existingValue,$value"
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(label)
        dest.writeString(subLabel)
        dest.writeByte(if (isUsedByUser) 1 else 0)
        dest.writeString(parameter)
        dest.writeString(value)
        dest.writeByte(if (isChecked) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalvevelFilterCheckbox> {
            override fun createFromParcel(parcel: Parcel): CalvevelFilterCheckbox {
                return CalvevelFilterCheckbox(parcel.readString()!!, parcel)
            }

            override fun newArray(size: Int): Array<CalvevelFilterCheckbox?> {
                return arrayOfNulls(size)
            }
        }
    }

}
