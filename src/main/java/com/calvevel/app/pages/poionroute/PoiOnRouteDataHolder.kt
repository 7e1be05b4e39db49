/*
 * Carries the departure, optional step, arrival, map bounds and route parameters for a
 * points-on-route search. It can be built from search selections, from a polyline list or from a
 * Parcel. writeToParcel and the Parcel constructor mirror each other, and CREATOR sends
 * unparcelling through that constructor. calvevelPolyline and polyline are declared in the body,
 * so the generated equals, hashCode and copy ignore them.
 */
package com.calvevel.app.pages.poionroute

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.app.common.search.SearchHolder
import com.calvevel.app.tmp_gps.CalvevelGPSRouteParamsHolder
import com.calvevel.common.model.GeoBounds
import com.calvevel.common.model.LatLng
import com.calvevel.map.CalvevelPolyline

/**
 * Parcel order is departure, step, arrival, bounds, routeParams, then calvevelPolyline; the Parcel
 * constructor reads in that same order, so the two must change together.
 */
data class PoiOnRouteDataHolder(
    val departure: LatLng,
    val step: LatLng?,
    val arrival: LatLng,
    val bounds: GeoBounds,
    val routeParams: CalvevelGPSRouteParamsHolder
) : Parcelable {
    /**
     * Mutable and outside the data class properties, so copy() leaves it null and two holders with
     * different polylines still compare equal.
     */
    var calvevelPolyline: CalvevelPolyline? = null
    /**
     * Set only by the list constructor and never written to the parcel, so it is null after a
     * round trip through a Parcel.
     */
    var polyline: List<LatLng>? = null

    /**
     * The !! calls throw if the parcel holds null for departure, arrival, bounds or routeParams;
     * only step may come back null.
     */
    constructor(parcel: Parcel) : this(
        departure = parcel.readParcelable(LatLng::class.java.classLoader)!!,
        step = parcel.readParcelable(LatLng::class.java.classLoader),
        arrival = parcel.readParcelable(LatLng::class.java.classLoader)!!,
        bounds = parcel.readParcelable(GeoBounds::class.java.classLoader)!!,
        routeParams = parcel.readParcelable(CalvevelGPSRouteParamsHolder::class.java.classLoader)!!
    ) {
        calvevelPolyline = parcel.readParcelable(CalvevelPolyline::class.java.classLoader)
    }

    /**
     * Only calvevelPolyline counts; a holder built from a polyline list alone reports false.
     */
    fun hasRoute(): Boolean {
        return calvevelPolyline != null
    }

    /**
     * Throws if departure or arrival has no calvevelLocation; a step without one becomes null.
     */
    constructor(
        departureHolder: SearchHolder, stepHolder: SearchHolder?, arrivalHolder: SearchHolder, bounds: GeoBounds,
        routeParams: CalvevelGPSRouteParamsHolder
    ) : this(
        departureHolder.calvevelLocation!!.coordinate,
        stepHolder?.calvevelLocation?.coordinate,
        arrivalHolder.calvevelLocation!!.coordinate,
        bounds, routeParams
    )

    /**
     * Uses the first and last points as departure and arrival, with no step. An empty list throws
     * from first(), and a one-point list gives the same departure and arrival.
     */
    constructor(polyline: List<LatLng>, bounds: GeoBounds, routeParams: CalvevelGPSRouteParamsHolder) : this(
        polyline.first(), null, polyline.last(), bounds, routeParams) {
        this.polyline = polyline
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(departure, flags)
        parcel.writeParcelable(step, flags)
        parcel.writeParcelable(arrival, flags)
        parcel.writeParcelable(bounds, flags)
        parcel.writeParcelable(routeParams, flags)
        parcel.writeParcelable(calvevelPolyline, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the static CREATOR field to rebuild instances, so the companion must keep
     * this name.
     */
    companion object CREATOR : Parcelable.Creator<PoiOnRouteDataHolder> {
        override fun createFromParcel(parcel: Parcel): PoiOnRouteDataHolder {
            return PoiOnRouteDataHolder(parcel)
        }

        override fun newArray(size: Int): Array<PoiOnRouteDataHolder?> {
            return arrayOfNulls(size)
        }
    }
}
