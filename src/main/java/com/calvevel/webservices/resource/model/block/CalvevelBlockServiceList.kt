/*
 * Turns a list-type BlockJson into CalvevelBlockService items plus a one-column or two-column
 * layout, and carries both as Serializable or Parcelable. The items go through the parcel as a
 * typed list handled by CalvevelBlockService.CREATOR, followed by the aspect.
 */
package com.calvevel.webservices.resource.model.block

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.webservices.resource.json.location.blocks.BlockJson
import java.io.Serializable

data class CalvevelBlockServiceList(val items: List<CalvevelBlockService>, val aspect : ASPECT) : Serializable, Parcelable {

    enum class ASPECT { ONE_COLUMN, TWO_COLUMNS }
    /**
     * A null list gives an empty list. Only the Image aspect maps to ONE_COLUMN; every other
     * value, null included, maps to TWO_COLUMNS.
     */
    constructor(blockJson: BlockJson) : this(blockJson.list?.map { CalvevelBlockService(it) } ?: listOf(), when (blockJson.aspect) {
        BlockJson.Aspect.Image -> ASPECT.ONE_COLUMN
        else -> ASPECT.TWO_COLUMNS
    })

    // The aspect is written as its ordinal
    private constructor(parcel: Parcel) : this(
        ArrayList<CalvevelBlockService>().apply { parcel.readTypedList(this, CalvevelBlockService.CREATOR) },
        ASPECT.values()[parcel.readInt()]
    )

    /**
     * The list comes before the aspect, matching the parcel constructor's read order. Reordering
     * the ASPECT constants would change the ordinals already written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(items)
        dest.writeInt(aspect.ordinal)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CalvevelBlockServiceList> = object : Parcelable.Creator<CalvevelBlockServiceList> {
            override fun createFromParcel(source: Parcel): CalvevelBlockServiceList = CalvevelBlockServiceList(source)

            override fun newArray(size: Int): Array<CalvevelBlockServiceList?> = arrayOfNulls(size)
        }
    }
}
