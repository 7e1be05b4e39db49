/*
 * Copies a block's label, image URL and font code from a BlockJson into a value that can be passed
 * as Serializable or Parcelable. Any of the three may be null, and the parcel constructor reads
 * them back in the order writeToParcel writes them.
 */
package com.calvevel.webservices.resource.model.block

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.webservices.resource.json.location.blocks.BlockJson
import java.io.Serializable

data class CalvevelBlockService(val label: String?, val imageUrl: String?, val fontCode: String?) : Serializable, Parcelable {
    constructor(block: BlockJson) : this(block.label, block.imageUrl, block.fontCode)

    /**
     * All three fields are strings, so a read order that differs from writeToParcel would not fail
     * but would swap the values.
     */
    private constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeString(imageUrl)
        dest.writeString(fontCode)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CalvevelBlockService> = object : Parcelable.Creator<CalvevelBlockService> {
            override fun createFromParcel(source: Parcel): CalvevelBlockService = CalvevelBlockService(source)

            override fun newArray(size: Int): Array<CalvevelBlockService?> = arrayOfNulls(size)
        }
    }
}
