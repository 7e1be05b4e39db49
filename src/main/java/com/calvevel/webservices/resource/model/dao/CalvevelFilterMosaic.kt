/*
 * Holds a filter's type, labels, user-used flag, choice values and sections, and carries them
 * through Android Parcels. Instances are built from a PoiFilterJson, copied from another instance,
 * or read from a Parcel; the first two leave isUsedByUser false. CREATOR reads the type string
 * first and hands the Parcel to a constructor that reads the remaining fields in the order
 * writeToParcel wrote them.
 */
package com.calvevel.webservices.resource.model.dao

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.VisibleForTesting
import com.calvevel.webservices.resource.model.filters.PoiFilterJson

typealias CalvevelFilterMosaicValueId = String

typealias CalvevelFilterMosaicSectionId = String

typealias CalvevelPoiFilterType = String

typealias CalvevelPoiFilterLabel = String

typealias CalvevelPoiFilterSubLabel = String

data class CalvevelFilterMosaic(

        override val type: CalvevelPoiFilterType,
        override val label: CalvevelPoiFilterLabel?,
        override val subLabel: CalvevelPoiFilterSubLabel?,
        override var isUsedByUser: Boolean = false,
        val values: List<CalvevelFilterChoiceValue>,
        val sections: List<CalvevelFilterChoiceSection>) : CalvevelPoiFilter() {

    override fun fillRequestParameters(keyValueFilter: HashMap<String, String>) {

    }

    /**
     * Linear scan that returns the first section whose type equals sectionType, or null when none
     * match, so duplicate types hide the later ones.
     */
    fun getSectionWithType(sectionType: CalvevelFilterMosaicSectionId?): CalvevelFilterChoiceSection? {
        sections.forEach {
            if (it.type == sectionType) return it
        }
        return null
    }

    /**
     * Type goes first so CREATOR can read it before the constructor runs; the flag is one byte, 1
     * or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(type)
            writeString(label)
            writeString(subLabel)
            writeByte((if (isUsedByUser) 1 else 0).toByte())
            writeTypedList(values)
            writeTypedList(sections)
        }

    }

    /**
     * Missing values or sections in the JSON become empty lists, so those fields are never null.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    constructor(filter: PoiFilterJson) : this(
            type = filter.type,
            label = filter.label,
            subLabel = filter.subLabel,
            values = filter.values?.map { CalvevelFilterChoiceValue(it) } ?: listOf(),
            sections = filter.sections?.map { CalvevelFilterChoiceSection(it) } ?: listOf())

    /**
     * Builds new lists of freshly constructed values and sections; isUsedByUser is not copied.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    constructor(origin: CalvevelFilterMosaic) : this(
            type = origin.type,
            label = origin.label,
            subLabel = origin.subLabel,
            values = origin.values.map { CalvevelFilterChoiceValue(it) },
            sections = origin.sections.map { CalvevelFilterChoiceSection(it) })

    /**
     * The type must already be consumed; any nonzero flag byte reads as true.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    constructor(type: CalvevelPoiFilterType, parcel: Parcel) : this(
            type = type,
            label = parcel.readString(),
            subLabel = parcel.readString(),
            isUsedByUser = parcel.readByte() != 0.toByte(),
            values = mutableListOf<CalvevelFilterChoiceValue>().run {
                // readTypedList fills the new list in place, so run returns that same list.
                parcel.readTypedList(this, CalvevelFilterChoiceValue.CREATOR)
                this
            },
            sections = mutableListOf<CalvevelFilterChoiceSection>().run {
                parcel.readTypedList(this, CalvevelFilterChoiceSection.CREATOR)
                this
            })

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CalvevelFilterMosaic>
                = object : Parcelable.Creator<CalvevelFilterMosaic> {

            // The !! throws when the Parcel's first string is null, because type is non-null.
            override fun createFromParcel(parcel: Parcel)
                    = CalvevelFilterMosaic(type = parcel.readString()!!, parcel = parcel)

            override fun newArray(size: Int)
                    = arrayOfNulls<CalvevelFilterMosaic>(size)
        }
    }
}
