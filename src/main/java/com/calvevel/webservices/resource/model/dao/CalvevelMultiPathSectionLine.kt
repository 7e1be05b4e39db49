/*
 * Holds one drawn line of a multi-path section: its color, optional display style, mode, icon,
 * line name and point list. An instance comes from a CalvevelFeature with fallback values, from a
 * copy of another line, or from a Parcel. writeToParcel and the Parcel constructor must keep the
 * same field order for a round trip to work.
 */
package com.calvevel.webservices.resource.model.dao

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.VisibleForTesting
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.json.geojson.CalvevelFeature
import java.io.Serializable

data class CalvevelMultiPathSectionLine(
    val color: String,
    val displayStyle: String?,
    val mode: String,
    val icon: String,
    val lineName: String,
    val latLngs: List<LatLng>
) : Parcelable, Serializable {

    /**
     * Uses DEFAULT_COLOR or "solid" whenever the feature's matching has-flag is false, even if the
     * feature field itself holds a value.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    internal constructor(calvevelFeature: CalvevelFeature) : this(
        calvevelFeature.color.takeIf { calvevelFeature.hasColor } ?: DEFAULT_COLOR,
        calvevelFeature.displayStyle.takeIf { calvevelFeature.hasDisplayStyle } ?: "solid",
        calvevelFeature.mode,
        calvevelFeature.icon,
        calvevelFeature.lineName,
        calvevelFeature.latLngList
    )

    /**
     * toList puts the points into a new list, so changing one line's list leaves the other's
     * alone; the LatLng elements themselves are shared.
     */
    constructor(copy: CalvevelMultiPathSectionLine) : this(copy.color,copy.displayStyle, copy.mode, copy.icon, copy.lineName, copy.latLngs.toList())

    /**
     * Reads fields in writeToParcel's order; only displayStyle may come back null, and any other
     * missing string throws at its !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        ArrayList<LatLng>().apply { parcel.readTypedList(this, LatLng.CREATOR) }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(color)
        dest.writeString(displayStyle)
        dest.writeString(mode)
        dest.writeString(icon)
        dest.writeString(lineName)
        dest.writeTypedList(latLngs)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalvevelMultiPathSectionLine> {
            override fun createFromParcel(parcel: Parcel): CalvevelMultiPathSectionLine {
                return CalvevelMultiPathSectionLine(parcel)
            }

            override fun newArray(size: Int): Array<CalvevelMultiPathSectionLine?> {
                return arrayOfNulls(size)
            }
        }
        /**
         * Color used when the source feature reports no color.
         */
        const val DEFAULT_COLOR = "#FF00FFFF"
    }
}
