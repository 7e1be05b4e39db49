/*
 * Block with no state. Every instance equals every other, and parcelling writes and reads nothing.
 * The JSON and Parcel constructors only delegate to the empty constructor.
 */
package com.calvevel.webservices.resource.model.block

import android.os.Parcel
import android.os.Parcelable

import com.calvevel.webservices.resource.json.location.blocks.BlockJson

import java.io.Serializable

@Deprecated("we will be remove 2020/04")
class CalvevelHorizontalRuleBlock : Serializable, Parcelable {

    constructor() {}

    constructor(blockJson: BlockJson) : this()

    constructor(parcel: Parcel) : this()

    /**
     * Equality depends on type alone, so any two instances are interchangeable as set members or
     * map keys.
     */
    override fun equals(other: Any?): Boolean {
        return if (other === this) {
            true
        } else other is CalvevelHorizontalRuleBlock
    }

    /**
     * Each instance returns the same hash, taken from the class object, which keeps it consistent
     * with the type-only equals.
     */
    override fun hashCode(): Int {
        return CalvevelHorizontalRuleBlock::class.java.hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nothing is written, and the Parcel constructor reads nothing back, so the parcel position
     * stays aligned for any values that follow.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CalvevelHorizontalRuleBlock> =
                object : Parcelable.Creator<CalvevelHorizontalRuleBlock> {
            override fun createFromParcel(source: Parcel): CalvevelHorizontalRuleBlock {
                return CalvevelHorizontalRuleBlock(source)
            }

            override fun newArray(size: Int): Array<CalvevelHorizontalRuleBlock?> {
                return arrayOfNulls(size)
            }
        }
    }

}
