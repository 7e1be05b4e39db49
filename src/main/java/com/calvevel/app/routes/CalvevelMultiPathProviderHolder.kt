/*
 * Collects the routes one provider offers within a transport mode, wraps raw multipath routes into
 * route holders, and picks the cheapest and fastest of them. Each route holder links back to this
 * provider, and this provider links to its parent group. The group link is transient and is not
 * parceled, so after unparceling it stays null; only the route-to-provider links are restored.
 * Selection, sorting and the first original position are all read through that group link.
 */
package com.calvevel.app.routes

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathRoute
import java.io.Serializable

/**
 * Providers to add to the CalvevelMultiPathRouteHolders.
 */
data class CalvevelMultiPathProviderHolder(
        val provider: String,
        val indexOfTransportMode: Int,
        val routes: MutableList<CalvevelMultiPathRouteHolder> = mutableListOf(),
        var isDisplayStatSent: Boolean = false,
        var isDisplayStatSentMoreTrips: Boolean = false
) : Comparable<CalvevelMultiPathProviderHolder>, Parcelable, Serializable {

    @Transient
    var parentGroup: MultiPathTransportGroupHolder? = null


    constructor(
            parentGroup: MultiPathTransportGroupHolder,
            provider: String,
            indexOfTransportMode: Int
    ) : this(provider, indexOfTransportMode) {
        this.parentGroup = parentGroup
    }

    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt(),
            ArrayList<CalvevelMultiPathRouteHolder>().apply {
                parcel.readTypedList(this, CalvevelMultiPathRouteHolder.CREATOR)
            },
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte()
    ) {
        // Parent links are not parceled, restore them on the unparceled routes
        routes.forEach { it.parentProvider = this }
    }


    fun addRoute(multiPathRoute: MultiPathRoute, routeIndex: Int) {
        // Routes are appended in call order, and each is wrapped with this provider's name and
        // transport-mode index; sort() later reorders them by the route holders' natural ordering.
        val route = CalvevelMultiPathRoute(provider, multiPathRoute)
        val holder = CalvevelMultiPathRouteHolder(
                this,
                route,
                indexOfTransportMode,
                routeIndex
        )
        routes.add(holder)
    }

    val cheapestRoute: CalvevelMultiPathRouteHolder? get() {
        // Returns null when there are no routes; on a tie, minByOrNull keeps the earliest route in
        // the list.
        return routes.minByOrNull { it.calvevelMultiPathRoute.minMainPriceValue }
    }

    val fastestRoute: CalvevelMultiPathRouteHolder? get() {
        return routes.minByOrNull { it.calvevelMultiPathRoute.routeDuration }
    }

    fun getFirstOriginalPosition(): Int {
        // Returns -1 when no parent group is linked, as after unparceling, or when the group
        // returns null for this provider.
        return parentGroup?.getFirstOriginalPositionOfTransportMode(provider)
                ?: -1
    }

    /**
     * True only when the parent group's provider equals this provider's name, so it is always
     * false without a parent group.
     */
    fun isSelected(): Boolean = parentGroup?.provider == provider

    fun sort() = routes.sort()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(provider)
        dest.writeInt(indexOfTransportMode)
        // The write order must match the parcel constructor's reads: provider, index, routes, and
        // then both flags as bytes 1 or 0.
        dest.writeTypedList(routes)
        dest.writeByte(if (isDisplayStatSent) 1 else 0)
        dest.writeByte(if (isDisplayStatSentMoreTrips) 1 else 0)
    }

    override fun describeContents(): Int = 0

    //region Comparable Methods
    override fun compareTo(other: CalvevelMultiPathProviderHolder): Int {
        // A selected provider sorts first, and all others sort by ascending transport-mode index.
        // For example, with this index at 3 and the other at 1, the result is 2, so index 1 comes
        // first.
        return when {
            this.isSelected() -> -1
            other.isSelected() -> 1
            else -> this.indexOfTransportMode - other.indexOfTransportMode
        }
    }
    //endregion

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CalvevelMultiPathProviderHolder> =
                object : Parcelable.Creator<CalvevelMultiPathProviderHolder> {
                    override fun createFromParcel(source: Parcel): CalvevelMultiPathProviderHolder =
                            CalvevelMultiPathProviderHolder(source)

                    override fun newArray(size: Int): Array<CalvevelMultiPathProviderHolder?> = arrayOfNulls(size)
                }
    }
}
