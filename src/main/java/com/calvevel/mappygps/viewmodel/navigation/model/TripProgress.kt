package com.calvevel.mappygps.viewmodel.navigation.model

import android.location.Location
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.navigation.base.options.NavigationOptions
import com.mapbox.navigation.base.trip.model.RouteProgress
import com.calvevel.mappygps.ui.view.speed.SpeedInfo
import com.calvevel.mappygps.ui.view.subHeader.arrival.JourneySummary
import com.calvevel.mappygps.utils.extensions.hasSpeedInKmH
import com.calvevel.mappygps.utils.extensions.getSpeedInKmH

/**
 * A sealed class defining an associated route progress to a particular step of a navigation trip
 */
sealed class TripProgress {
    /**
     * State holding the route and options when navigation begins
     */
    data class Begin(
        val route: DirectionsRoute?,
        val option: NavigationOptions
    ) : TripProgress()

    /**
     * State holding the route progression and the current location
     */
    data class Route(
        val progress: RouteProgress,
        val location: Location?
    ) : TripProgress() {
        /**
         * Body properties are computed once at construction and, unlike progress and location,
         * take no part in equals, hashCode or copy.
         */
        val summary = JourneySummary.fromRouteProgress(progress)
        val speedInfo: SpeedInfo = progress.run {
            // These are called on a nullable location without a safe call, so the extensions
            // accept null.
            val hasSpeed: Boolean = location.hasSpeedInKmH()
            val speedInKmH: Int = location.getSpeedInKmH()
            // A missing speed limit is passed on as 0 km/h.
            val speedLimitInKmH: Int = speedLimit?.speedKmph ?: 0
            SpeedInfo(
                speedLimitInKmH = speedLimitInKmH,
                hasSpeedInKmH = hasSpeed,
                speedInKmH = speedInKmH
            )
        }
    }

    /**
     * State holding the route progress on arrival
     */
    data class Arrival(val progress: RouteProgress) : TripProgress()
}
