package com.calvevel.event.storage

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelled as its three constructor properties, in order.
 */
data class EventLog(val date: Long, val stackName: String, val message: String) : Parcelable {

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents() = 0

    /**
     * Writes date, stack name and message in that order; createFromParcel must read them back in
     * the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(date)
        dest.writeString(stackName)
        dest.writeString(message)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EventLog> {
            // Throws if either string was written as null.
            override fun createFromParcel(source: Parcel) = EventLog(source.readLong(), source.readString()!!, source.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<EventLog>(size)
        }
    }
}
