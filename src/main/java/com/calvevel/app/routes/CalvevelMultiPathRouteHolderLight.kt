/*
 * Carries only a route's transport mode, optional title and its two position indexes, so a route
 * can be parcelled or serialized without the full model. It can be copied from any
 * ICalvevelMultiPathRouteHolder. Against a full holder, equality defers to
 * MultiPathTransportGroupHolderHelper; otherwise all four values must match, and hashCode mixes
 * the same four values.
 */
package com.calvevel.app.routes

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class CalvevelMultiPathRouteHolderLight @JvmOverloads constructor(
        override val transportMode: String,
        override val title: String? = null,
        override val indexOfTransportMode: Int,
        override val indexInTransportMode: Int = -1
) : ICalvevelMultiPathRouteHolder, Parcelable, Serializable {

    /**
     * Reads in writeToParcel order; the transport mode must not be null or the !! throws.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt()) {
    }

    constructor(original: ICalvevelMultiPathRouteHolder) : this(transportMode = original.transportMode, title = original.title,
            indexOfTransportMode = original.indexOfTransportMode, indexInTransportMode = original.indexInTransportMode)


    /**
     * Against a full holder, the title test and helper call match
     * CalvevelMultiPathRouteHolder.equals, keeping equality the same in both directions.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ICalvevelMultiPathRouteHolder) return false
        if (other is CalvevelMultiPathRouteHolder) {
            return if (MultiPathTransportGroupHolderHelper.canCompareTitle(title)) {
                MultiPathTransportGroupHolderHelper.isSameRoute(other.calvevelMultiPathRoute, this)
            } else MultiPathTransportGroupHolderHelper.isSameRoute(other, this)
        }

        // Applies to light holders and any other interface implementation: mode, title and both
        // indexes must all match.
        return transportMode == other.transportMode && title == other.title && indexOfTransportMode == other.indexOfTransportMode && indexInTransportMode == other.indexInTransportMode

    }

    /**
     * Folds the four values with factor 31, a null title counting as 0. With title null and
     * indexes 2 and -1 the result is ((m * 31) * 31 + 2) * 31 - 1, where m is the mode's hash.
     */
    override fun hashCode(): Int = transportMode.hashCode().times(31)
            .plus(title?.hashCode() ?: 0).times(31)
            .plus(indexOfTransportMode).times(31)
            .plus(indexInTransportMode)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(transportMode)
        dest.writeString(title)
        dest.writeInt(indexOfTransportMode)
        dest.writeInt(indexInTransportMode)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CalvevelMultiPathRouteHolderLight> = object : Parcelable.Creator<CalvevelMultiPathRouteHolderLight> {
            override fun createFromParcel(source: Parcel): CalvevelMultiPathRouteHolderLight {
                return CalvevelMultiPathRouteHolderLight(source)
            }

            override fun newArray(size: Int): Array<CalvevelMultiPathRouteHolderLight?> {
                return arrayOfNulls(size)
            }
        }
    }
}
