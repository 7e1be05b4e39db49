/*
 * Wraps one route from the web-service model with its place in the results (its transport-mode
 * index and its slot in that mode) and its selected, stat-sent and minimum-price flags. The parent
 * provider link is set by the secondary constructor or later, and it feeds the group id and
 * position properties. Equality with another full holder checks transport mode and title, and also
 * line features when both routes are public transport; against a light holder it defers to
 * MultiPathTransportGroupHolderHelper. The parent link is never written to the parcel.
 */
package com.calvevel.app.routes

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.VisibleForTesting
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import java.io.Serializable

data class CalvevelMultiPathRouteHolder(
        val calvevelMultiPathRoute: CalvevelMultiPathRoute,
        override val indexOfTransportMode: Int,
        override val indexInTransportMode: Int,
        var isSelected: Boolean = false,
        var isStatSent: Boolean = false
) : ICalvevelMultiPathRouteHolder, Comparable<CalvevelMultiPathRouteHolder>, Parcelable, Serializable {

    /**
     * Transient and not parcelled, so a restored holder has no parent until one is assigned; until
     * then groupOfSelectedRoute is null and indexInGroup is 0.
     */
    @Transient
    var parentProvider: CalvevelMultiPathProviderHolder? = null
    var summaryAllRouteEmissionsList : List<CalvevelMultiPathRouteEmissionInfo> = listOf()
    var isMinimumPrice : Boolean = false

    constructor(parentProvider: CalvevelMultiPathProviderHolder,
                        calvevelMultiPathRoute: CalvevelMultiPathRoute, indexOfTransportMode: Int, indexInTransportMode: Int)
            : this(calvevelMultiPathRoute, indexOfTransportMode, indexInTransportMode) {
        this.parentProvider = parentProvider
    }

    /**
     * Reads in the exact order writeToParcel writes: the route, both indexes, the selected and
     * stat-sent bytes, the emissions list, then the minimum-price byte. The route read back must
     * be non-null or the !! throws.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readParcelable<CalvevelMultiPathRoute>(CalvevelMultiPathRoute::class.java.classLoader)!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte()) {
                summaryAllRouteEmissionsList = ArrayList<CalvevelMultiPathRouteEmissionInfo>().also { alist -> parcel.readTypedList(alist, CalvevelMultiPathRouteEmissionInfo.CREATOR) }
                isMinimumPrice = parcel.readByte() == 1.toByte()
    }

    val groupOfSelectedRoute: String? get() {
        return parentProvider?.parentGroup?.multiPathTransportModeGroup?.id
    }

    /**
     * Adds up the route counts of the parent group's providers that come before this one's
     * provider, then adds this holder's index in its own list. Lists of 3 and 2 routes, with this
     * holder second in the second list, give 3 + 1 = 4. If no provider matches, the total count of
     * all routes is returned.
     */
    val indexInGroup: Int get() {
        val groupHolder = parentProvider?.parentGroup ?: return 0
        var index = 0
        groupHolder.providers.forEach { providerHolder ->
            val routes = providerHolder.routes
            if (providerHolder.provider == parentProvider?.provider) {
                return index + routes.indexOf(this)
            }
            index += routes.size
        }
        return index
    }

    /**
     * The provider's first original position plus the slot within the transport mode; the provider
     * part is 0 when there is no parent.
     */
    val originalPosition: Int get() {
        val providerPos = parentProvider?.getFirstOriginalPosition() ?: 0
        return providerPos + indexInTransportMode
    }

    override val transportMode: String
        get() = calvevelMultiPathRoute.transportMode

    override val title
        get() = calvevelMultiPathRoute.title

    val routeType: String?
        get() = calvevelMultiPathRoute.routeType

    /**
     * The light-holder branch uses the same title test and helper calls as
     * CalvevelMultiPathRouteHolderLight.equals, so both directions agree.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is CalvevelMultiPathRouteHolderLight) {
            return if (MultiPathTransportGroupHolderHelper.canCompareTitle(other.title)) {
                MultiPathTransportGroupHolderHelper.isSameRoute(calvevelMultiPathRoute, other)
            } else MultiPathTransportGroupHolderHelper.isSameRoute(this, other)
        } else if (other !is CalvevelMultiPathRouteHolder) return false
        // Between two full holders, a public-transport pair must also agree on section features,
        // while indexes and flags take no part.
        val otherRoute = other.calvevelMultiPathRoute
        if (calvevelMultiPathRoute.isPublicTransport && otherRoute.isPublicTransport &&
                !isTransportModeFeatureEquals(otherRoute)) return false
        return transportMode == other.transportMode && title == other.title
    }

    override fun hashCode(): Int = calvevelMultiPathRoute.hashCode()

    /**
     * True only when both routes have the same number of sections, each section pair has the same
     * number of features, and every feature pair, in order, has the same mode and line name. Two
     * routes with no sections count as equal.
     */
    @VisibleForTesting
    fun isTransportModeFeatureEquals(other: CalvevelMultiPathRoute): Boolean {
        val mySection = calvevelMultiPathRoute.sections
        val otherSection = other.sections
        if (mySection.size != otherSection.size) return false
        for (section in 0..(mySection.size - 1)) {
            if (mySection[section].features.size != otherSection[section].features.size) return false
            for (feature in 0..(mySection[section].features.size - 1)) {
                val myFeature = mySection[section].features[feature]
                val otherFeature = otherSection[section].features[feature]
                if (myFeature.mode != otherFeature.mode || myFeature.lineName != otherFeature.lineName) return false
            }
        }
        return true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(calvevelMultiPathRoute, flags)
        dest.writeInt(indexOfTransportMode)
        dest.writeInt(indexInTransportMode)
        dest.writeByte(if (isSelected) 1 else 0)
        dest.writeByte(if (isStatSent) 1 else 0)
        dest.writeTypedList(summaryAllRouteEmissionsList)
        dest.writeByte(if(isMinimumPrice) 1 else 0)

    }

    override fun describeContents(): Int = 0

    /**
     * Puts a selected holder first, checking this holder's flag before the other's. After that it
     * orders by mode index and, on a tie, by slot: mode indexes 1 and 2 give -1, while slots 3 and
     * 1 in one mode give 2, placing this holder after.
     */
    override fun compareTo(other: CalvevelMultiPathRouteHolder): Int {
        if (isSelected) return -1
        if (other.isSelected) return 1
        val diff = indexOfTransportMode - other.indexOfTransportMode
        return when {
            diff == 0 -> indexInTransportMode - other.indexInTransportMode
            else -> diff
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CalvevelMultiPathRouteHolder> = object : Parcelable.Creator<CalvevelMultiPathRouteHolder> {
            override fun createFromParcel(source: Parcel): CalvevelMultiPathRouteHolder {
                return CalvevelMultiPathRouteHolder(source)
            }

            override fun newArray(size: Int): Array<CalvevelMultiPathRouteHolder?> {
                return arrayOfNulls(size)
            }
        }
    }
}
