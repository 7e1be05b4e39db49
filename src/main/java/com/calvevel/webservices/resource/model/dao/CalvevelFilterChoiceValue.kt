/*
 * Holds one selectable choice within a filter section: its id, label, icon URL, description and a
 * mutable selection flag. It can be built from JSON, copied, or rebuilt from a Parcel, and
 * writeToParcel and the private parcel constructor use the same field order.
 */
package com.calvevel.webservices.resource.model.dao

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.VisibleForTesting
import com.calvevel.utils.CalvevelDensity
import com.calvevel.webservices.resource.model.filters.PoiFilterJson
import java.io.Serializable

/**
 * isSelected is a var, so a copy made with the copy constructor can be toggled without changing
 * its origin.
 */
data class CalvevelFilterChoiceValue(
    val id: String?,
    val label: String?,
    val icon: String?,
    val description: String?,
    var isSelected: Boolean = false
) : Parcelable, Serializable {

    /**
     * Only this constructor converts the icon with CalvevelDensity; copies and parcels keep the
     * stored URL. isSelected starts false.
     */
    @VisibleForTesting
    constructor(jsonValue: PoiFilterJson.FilterValue) : this(
        jsonValue.id,
        jsonValue.label,
        CalvevelDensity.getPoiAssetUrlFromDensity(jsonValue.icon),
        jsonValue.description
    )

    /**
     * Used to create a copy of [origin].
     */
    @VisibleForTesting
    constructor(origin: CalvevelFilterChoiceValue) : this(
        origin.id,
        origin.label,
        origin.icon,
        origin.description,
        origin.isSelected
    )

    /**
     * Reads fields in writeToParcel's order. Only a byte of exactly 1 counts as selected, so any
     * other byte restores isSelected as false.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() == 1.toByte()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(label)
        dest.writeString(icon)
        dest.writeString(description)
        dest.writeByte(if (isSelected) 1 else 0)
    }

    /**
     * Zero means no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalvevelFilterChoiceValue> {
            override fun createFromParcel(parcel: Parcel): CalvevelFilterChoiceValue {
                return CalvevelFilterChoiceValue(parcel)
            }

            override fun newArray(size: Int): Array<CalvevelFilterChoiceValue?> {
                return arrayOfNulls(size)
            }
        }
    }

}
