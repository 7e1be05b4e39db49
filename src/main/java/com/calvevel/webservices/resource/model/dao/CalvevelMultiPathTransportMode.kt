/*
 * Holds a transport mode code, whether it is recommended, and its original position, and can be
 * passed through a Parcel. Equality, hash code and toString look only at code. Two entries with
 * the same code but a different flag or position therefore count as equal and collapse into one in
 * sets and map keys.
 */
package com.calvevel.webservices.resource.model.dao

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class CalvevelMultiPathTransportMode(
    val code: String,
    val recommended: Boolean,
    val originalPosition: Int
) : Parcelable, Serializable {

    /**
     * Replaces the data-class equality so that recommended and originalPosition are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        return when (other) {
            is CalvevelMultiPathTransportMode -> {
                code == other.code
            }
            else -> {
                false
            }
        }
    }

    /**
     * Must stay based on code alone to agree with equals.
     */
    override fun hashCode(): Int = code.hashCode()

    override fun toString(): String {
        return "CalvevelMultiPathTransportMode{code='$code'}"
    }

    /**
     * Any non-zero byte reads back as true, which matches the 1/0 that writeToParcel writes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readByte() != 0.toByte(),
        parcel.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeByte(if (recommended) 1 else 0)
        dest.writeInt(originalPosition)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalvevelMultiPathTransportMode> {
            override fun createFromParcel(source: Parcel) = CalvevelMultiPathTransportMode(source)
            override fun newArray(size: Int) = arrayOfNulls<CalvevelMultiPathTransportMode>(size)
        }
    }

}
