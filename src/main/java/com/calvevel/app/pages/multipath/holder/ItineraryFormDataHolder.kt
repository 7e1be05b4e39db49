/*
 * Holds the state of an itinerary form: departure, step and arrival search holders, an optional
 * date and a departure flag. From these it derives map bounds, a straight-line distance, GPS route
 * parameters and which point is the user's position. Every derived value is a getter that is
 * recomputed from the mutable fields on each read, so it always reflects the latest assignment.
 * The class travels between Android components as a Parcelable, written and read field by field in
 * one fixed order, and also declares Serializable. The copy property builds fresh SearchHolder
 * instances, so the two forms do not share holder objects.
 */
package com.calvevel.app.pages.multipath.holder

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.app.common.search.SearchHolder
import com.calvevel.app.pages.multipath.MyPositionType
import com.calvevel.app.tmp_gps.CalvevelGPSRouteParamsHolder
import com.calvevel.common.model.GeoBounds
import com.calvevel.common.model.GeoConstants
import com.calvevel.location.CalvevelLocationManager
import java.io.Serializable
import java.util.Date

data class ItineraryFormDataHolder @JvmOverloads constructor(
    override var departureHolder: SearchHolder? = null,
    override var stepHolder: SearchHolder? = null,
    override var arrivalHolder: SearchHolder? = null,
    override var date: Date? = null,
    override var isDeparture: Boolean = true
) : ItineraryFormDataHolderInterface, Parcelable, Serializable {

    /**
     * Reads fields in exactly the order writeToParcel writes them; a stored -1 becomes a null date
     * and any nonzero byte becomes true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(SearchHolder::class.java.classLoader),
        parcel.readParcelable(SearchHolder::class.java.classLoader),
        parcel.readParcelable(SearchHolder::class.java.classLoader),
        parcel.readLong().let { if (it == -1L) null else Date(it) },
        parcel.readByte() != 0.toByte()
    )

    override val bounds: GeoBounds
        get() = listOfNotNull(
            departureHolder?.calvevelLocation,
            stepHolder?.calvevelLocation,
            arrivalHolder?.calvevelLocation
        ).let {
            GeoBounds().apply {
                // A single location contributes its whole bounding box; zero or several locations
                // contribute one point each, so an empty list adds nothing here.
                when (it.size) {
                    1 -> addBounds(it.first().boundingBox)
                    else -> it.forEach { point -> addPoint(point.coordinate) }
                }
                // When any holder is the user's position, the device's current coordinate is added
                // as well, if one is known.
                if (myPositionType != MyPositionType.NONE) {
                    CalvevelLocationManager.getInstance().currentLatLng?.let { point -> addPoint(point) }
                }
                // This is the fallback when neither a location nor a current position was added,
                // for example on an empty form.
                if (isEmpty) {
                    addBounds(GeoConstants.FRANCE)
                }
            }
        }

    /**
     * New SearchHolder instances are built from each suggestion and location, so the copy and this
     * form do not share holder objects; the suggestion and location objects themselves are passed
     * along unchanged.
     */
    override val copy: ItineraryFormDataHolder
        get() = copy(
            departureHolder = departureHolder?.let { SearchHolder(it.suggestion, it.calvevelLocation) },
            stepHolder = stepHolder?.let { SearchHolder(it.suggestion, it.calvevelLocation) },
            arrivalHolder = arrivalHolder?.let { SearchHolder(it.suggestion, it.calvevelLocation) },
            date = date,
            isDeparture = isDeparture
        )

    /**
     * Uses only the departure and arrival coordinates and ignores the step; a missing coordinate
     * on either side gives 0.
     */
    override val distanceAsTheCrowFlies: Int
        get() = departureHolder?.calvevelLocation?.coordinate?.let { departurePoint ->
            arrivalHolder?.calvevelLocation?.coordinate?.let { departurePoint.getDistanceTo(it) }
        } ?: 0

    /**
     * Null unless both departure and arrival have a location; the step is not passed to the route
     * parameters.
     */
    override val GPSRouteParams: CalvevelGPSRouteParamsHolder?
        get() = departureHolder?.calvevelLocation?.let { departurePoint ->
            arrivalHolder?.calvevelLocation?.let { arrivalPoint ->
                CalvevelGPSRouteParamsHolder()
                    .setDeparture(departurePoint.coordinate)
                    .setArrival(arrivalPoint.coordinate)
            }
        }

    /**
     * Checks departure, then arrival, then step, so if departure and arrival are both the user's
     * position, the departure holder is returned; myPositionType below uses the same order.
     */
    override val myPositionSearchHolder: SearchHolder?
        get() = when {
            isDepartureMyPosition -> departureHolder
            isArrivalMyPosition -> arrivalHolder
            isStepMyPosition -> stepHolder
            else -> null
        }

    override val myPositionType: MyPositionType
        get() = when {
            isDepartureMyPosition -> MyPositionType.DEPARTURE
            isArrivalMyPosition -> MyPositionType.ARRIVAL
            isStepMyPosition -> MyPositionType.STEP
            else -> MyPositionType.NONE
        }

    /**
     * The step holder is not required, and a null holder counts as not filled.
     */
    override fun hasItinerary(): Boolean {
        val hasDeparture = departureHolder?.isFilled() == true
        val hasArrival = arrivalHolder?.isFilled() == true
        return hasDeparture && hasArrival
    }

    /**
     * A null holder passes the check (null != false is true), so a form with all three holders
     * null returns true; any holder whose isMyLocation is false makes the result false.
     */
    override fun hasOnlyMyPosition(): Boolean =
        listOf(departureHolder, arrivalHolder, stepHolder)
            .all { it?.isMyLocation != false }

    override val isArrivalMyPosition: Boolean
        get() = arrivalHolder?.isMyLocationType == true

    override val isDepartureMyPosition: Boolean
        get() = departureHolder?.isMyLocationType == true

    override val isStepMyPosition: Boolean
        get() = stepHolder?.isMyLocationType == true

    /**
     * Resets the form to no chosen date in departure mode; writeToParcel encodes this null date as
     * -1.
     */
    override fun setDateNow() {
        date = null
        isDeparture = true
    }

    /**
     * Keep this write order in step with the Parcel constructor, which reads the values back by
     * position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(departureHolder, flags)
        parcel.writeParcelable(stepHolder, flags)
        parcel.writeParcelable(arrivalHolder, flags)
        parcel.writeLong(date?.time ?: -1L)
        parcel.writeByte(if (isDeparture) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ItineraryFormDataHolder> {
            override fun createFromParcel(parcel: Parcel)
                    : ItineraryFormDataHolder = ItineraryFormDataHolder(parcel)

            override fun newArray(size: Int): Array<ItineraryFormDataHolder?>
                    = arrayOfNulls(size)
        }
    }
}
