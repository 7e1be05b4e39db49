/*
 * Groups a labelled list of choice values under a section type and moves it between JSON, deep
 * copies and Parcels. Each constructor builds its CalvevelFilterChoiceValue list through that
 * class's own constructors or CREATOR, so the section and value parcel layouts must stay in step.
 * The section is Serializable, and so are its values.
 */
package com.calvevel.webservices.resource.model.dao

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.VisibleForTesting
import com.calvevel.webservices.resource.model.filters.PoiFilterJson
import java.io.Serializable

data class CalvevelFilterChoiceSection(
    val type: String?,
    val label: String?,
    val values: List<CalvevelFilterChoiceValue>
) : Parcelable, Serializable {

    /**
     * A missing values list in the JSON becomes an empty list rather than null. Each entry goes
     * through the JSON constructor of CalvevelFilterChoiceValue, which converts its icon URL.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    constructor(jsonSection: PoiFilterJson.FilterSection) : this(
        jsonSection.type,
        jsonSection.label,
        jsonSection.values?.map {
            CalvevelFilterChoiceValue(it)
        } ?: listOf()
    )

    /**
     * Used to create a copy of [origin], including copies of its values.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    constructor(origin: CalvevelFilterChoiceSection) : this(
        origin.type,
        origin.label,
        origin.values.map {
            CalvevelFilterChoiceValue(it)
        }
    )

    /**
     * readTypedList fills the new ArrayList in place, so the list holds values only after that
     * call returns.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        ArrayList<CalvevelFilterChoiceValue>().also {
            parcel.readTypedList(it, CalvevelFilterChoiceValue.CREATOR)
        }
    )

    /**
     * Order must match the private Parcel constructor; the values list is written with its size
     * and read back through CalvevelFilterChoiceValue.CREATOR.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(label)
        dest.writeTypedList(values)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * These are known values for type, but nothing in this class checks type against them.
         */
        const val TEXT_SECTION_TYPE = "text"
        const val IMAGE_SECTION_TYPE = "image"
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalvevelFilterChoiceSection> {
            override fun createFromParcel(parcel: Parcel): CalvevelFilterChoiceSection {
                return CalvevelFilterChoiceSection(parcel)
            }

            override fun newArray(size: Int): Array<CalvevelFilterChoiceSection?> {
                return arrayOfNulls(size)
            }
        }
    }
}
