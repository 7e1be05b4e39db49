/*
 * Builds a titled list of label and value price rows from a block section's JSON, and lets that
 * list be passed between Android components through a Parcel or Java serialization. The JSON
 * constructors copy fields one to one, except that null JSON items are dropped. The Parcel
 * constructors read fields in the exact order that writeToParcel writes them: the title string
 * first, then the typed item list.
 */
package com.calvevel.webservices.resource.model.block

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.webservices.resource.json.location.blocks.BlockSectionItemJson
import com.calvevel.webservices.resource.json.location.blocks.BlockSectionJson
import java.io.Serializable

data class CalvevelBlockPrice(
    val title: String?,
    val items: List<CalvevelBlockPriceItem>
) : Serializable, Parcelable {

    /**
     * Null entries in the JSON item list are skipped, so items never holds null; for example [a,
     * null, b] yields two rows.
     */
    constructor(blockSectionJson: BlockSectionJson) : this(
        blockSectionJson.title,
        blockSectionJson.items.filterNotNull().map { CalvevelBlockPriceItem(it) }
    )

    /**
     * The reads must follow the write order in writeToParcel; reordering either side misaligns
     * every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        mutableListOf<CalvevelBlockPriceItem>().apply {
            parcel.readTypedList(this, CalvevelBlockPriceItem.CREATOR)
        }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(title)
        // Writes the item count and then each item through its own writeToParcel; readTypedList
        // with CalvevelBlockPriceItem.CREATOR reverses this.
        writeTypedList(items)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalvevelBlockPrice> {
            override fun createFromParcel(source: Parcel): CalvevelBlockPrice {
                return CalvevelBlockPrice(source)
            }

            override fun newArray(size: Int): Array<CalvevelBlockPrice?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class CalvevelBlockPriceItem(
        val label: String?,
        val value: String?
    ) : Serializable, Parcelable {

        /**
         * The row label is taken from the JSON description field, and both strings may be null.
         */
        constructor(blockSectionJson: BlockSectionItemJson) : this(
            blockSectionJson.description,
            blockSectionJson.value
        )

        /**
         * Reads label, then value, matching the two writeString calls below.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()
        )

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(label)
            writeString(value)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<CalvevelBlockPriceItem> {
                override fun createFromParcel(source: Parcel): CalvevelBlockPriceItem {
                    return CalvevelBlockPriceItem(source)
                }

                override fun newArray(size: Int): Array<CalvevelBlockPriceItem?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
