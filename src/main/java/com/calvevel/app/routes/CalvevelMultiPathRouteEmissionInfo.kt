/*
 * Summarises one route's CO2 emission for display: the transport group's label and icon, the
 * route's low-emission label and amount, its provider's CO2 score, and whether its provider is
 * selected. It can be built from a group and a route, or from a route holder by following the
 * holder's provider and group links. It crosses Android parcels in a fixed field order.
 */
package com.calvevel.app.routes

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.VisibleForTesting
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathTransportModeGroup

data class CalvevelMultiPathRouteEmissionInfo(
    val groupLabel: String,
    val groupIcon: String,
    val label: String?,
    val co2: Double?,
    val co2Score: Double,
    val selected: Boolean
) : Parcelable {

    @VisibleForTesting
    constructor(
        multiPathTransportModeGroup: MultiPathTransportModeGroup,
        calvevelMultiPathRoute: CalvevelMultiPathRoute,
        isSelected: Boolean
    ) : this(
        groupLabel = multiPathTransportModeGroup.label,
        groupIcon = multiPathTransportModeGroup.icon,
        label = calvevelMultiPathRoute.routeLowEmissionLabel,
        co2 = calvevelMultiPathRoute.routeLowEmission,
        co2Score = calvevelMultiPathRoute.providerInfo?.scoreCo2 ?: 0.0,
        selected = isSelected
    )

    constructor(
        routeHolder: CalvevelMultiPathRouteHolder
    ) : this(
        multiPathTransportModeGroup = routeHolder.parentProvider!!.parentGroup!!.multiPathTransportModeGroup,
        calvevelMultiPathRoute = routeHolder.calvevelMultiPathRoute,
        isSelected = routeHolder.parentProvider?.isSelected()!!
    )

    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // These writes mirror the parcel constructor's read order. co2 must be non-null here
        // because it is written as a primitive double.
        dest.writeString(groupLabel)
        dest.writeString(groupIcon)
        dest.writeString(label)
        dest.writeDouble(co2!!)
        dest.writeDouble(co2Score)
        dest.writeByte(if (selected) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CalvevelMultiPathRouteEmissionInfo> =
            object : Parcelable.Creator<CalvevelMultiPathRouteEmissionInfo> {
                override fun createFromParcel(source: Parcel): CalvevelMultiPathRouteEmissionInfo =
                    CalvevelMultiPathRouteEmissionInfo(source)

                override fun newArray(size: Int): Array<CalvevelMultiPathRouteEmissionInfo?> = arrayOfNulls(size)
            }
    }
}
