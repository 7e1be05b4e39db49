/*
 * Models a range filter with a fixed min and max and a user-chosen upper value. The filter can be
 * built from JSON, copied, or restored from a Parcel. writeToParcel writes type first, then the
 * other fields. CREATOR reads type and hands the rest to the parcel constructor, which reads it
 * back in the same order. fillRequestParameters turns the selection into two request parameters.
 */
package com.calvevel.webservices.resource.model.dao

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.VisibleForTesting

import com.calvevel.webservices.resource.model.filters.PoiFilterJson

import java.util.HashMap

import kotlin.jvm.JvmField

data class CalvevelFilterSlider(override val type: String, override val label: String?, override val subLabel: String?, override var isUsedByUser: Boolean = false,
                             val description: String?, val min: Float, val max: Float, val unit: String?,
                             private val minParameter: String, private val maxParameter: String, var selectedValue: Float = 0f) : CalvevelPoiFilter() {

    /**
     * Copies every field into a new object, so later changes to the copy's isUsedByUser or
     * selectedValue leave origin unchanged.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    constructor(origin: CalvevelFilterSlider) : this(origin.type, origin.label, origin.subLabel, origin.isUsedByUser, origin.description, origin.min, origin.max,
            origin.unit, origin.minParameter, origin.maxParameter, origin.selectedValue)

    /**
     * Expects type to have been read already by CREATOR, then reads the rest in writeToParcel
     * order; a null minParameter or maxParameter in the parcel makes the !! throw.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    constructor(type: String, parcel: Parcel) : this(type, parcel.readString(), parcel.readString(), parcel.readByte().toInt() != 0, parcel.readString(),
            parcel.readFloat(), parcel.readFloat(), parcel.readString(), parcel.readString()!!, parcel.readString()!!, parcel.readFloat())

    /**
     * A new filter starts unused with selectedValue at max, so fillRequestParameters adds nothing
     * until the value is lowered; the JSON must carry both parameter names or the !! throws.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    constructor(filter: PoiFilterJson) : this(filter.type, filter.label, filter.subLabel, false, filter.description, filter.min.toFloat(), filter.max.toFloat(), filter.unit,
            filter.minParameter!!, filter.maxParameter!!, filter.max.toFloat())

    /**
     * Writes into the caller's map in place; with min 0, max 100 and selectedValue 40 it puts
     * "0.0" under minParameter and "40.0" under maxParameter.
     */
    override fun fillRequestParameters(keyValueFilter: HashMap<String, String>) {
        if (selectedValue < max) {
            // the range is only sent when the selected value is below the max
            keyValueFilter[this.minParameter] = this.min.toString()
            keyValueFilter[this.maxParameter] = this.selectedValue.toString()
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // type goes first because CREATOR reads it before calling the parcel constructor.
        dest.writeString(this.type)
        dest.writeString(this.label)
        dest.writeString(this.subLabel)
        // The flag is stored as byte 1 or 0, and the parcel constructor reads any nonzero byte as
        // true.
        dest.writeByte((if (this.isUsedByUser) 1 else 0).toByte())
        dest.writeString(this.description)
        dest.writeFloat(this.min)
        dest.writeFloat(this.max)
        dest.writeString(this.unit)
        dest.writeString(this.minParameter)
        dest.writeString(this.maxParameter)
        dest.writeFloat(this.selectedValue)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CalvevelFilterSlider> = object : Parcelable.Creator<CalvevelFilterSlider> {
            override fun createFromParcel(parcel: Parcel): CalvevelFilterSlider = CalvevelFilterSlider(parcel.readString()!!, parcel)
            override fun newArray(size: Int): Array<CalvevelFilterSlider?> = arrayOfNulls(size)
        }

    }
}
