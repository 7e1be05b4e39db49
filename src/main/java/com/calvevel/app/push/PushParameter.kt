/*
 * Holds a push key, a string value and an optional short label, and carries them across Android
 * parcels by writing the three fields in a fixed order that the private parcel constructor reads
 * back in the same order.
 */
package com.calvevel.app.push

import android.os.Parcel
import android.os.Parcelable

data class PushParameter @JvmOverloads constructor(
    val pushKey: PushKey?,
    val value: String?,
    var shortLabel: String? = null
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readInt().let { if (it == -1) null else PushKey.values()[it] },
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null key is written as -1 and any other key as its enum ordinal, so reading back
        // depends on PushKey keeping its declaration order.
        dest.writeInt(pushKey?.ordinal ?: -1)
        dest.writeString(value)
        dest.writeString(shortLabel)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PushParameter> =
            object : Parcelable.Creator<PushParameter> {
                override fun createFromParcel(source: Parcel): PushParameter = PushParameter(source)
                override fun newArray(size: Int): Array<PushParameter?> = arrayOfNulls(size)
            }
    }
}
