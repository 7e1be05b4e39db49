/*
 * Splits a route into consecutive stretches that share a congestion label and records each
 * stretch's length in meters. The route geometry is decoded with precision 6, and each leg's
 * congestion labels are walked in order, one label per segment between adjacent coordinates.
 * Neighboring segments with the same label are merged, even across legs. The summary distance is
 * the route's own distance, or 0.0 when that is absent.
 */
package com.calvevel.mappygps.ui.view.subHeader.arrival

import com.mapbox.core.constants.Constants
import com.mapbox.geojson.LineString
import com.mapbox.navigation.base.trip.model.RouteProgress
import com.mapbox.turf.TurfConstants
import com.mapbox.turf.TurfMeasurement

data class JourneySummary(
    val steps: List<JourneySummaryStep>,
    val distance: Double
) {

    companion object {

        fun fromRouteProgress(routeProgress: RouteProgress): JourneySummary {
            val steps = mutableListOf<JourneySummaryStep>()

            val route = routeProgress.route
            // The route must carry geometry, since the !! throws otherwise.
            val routeGeometry = route.geometry()!!
            val coordinates = LineString.fromPolyline(
                routeGeometry,
                Constants.PRECISION_6
            ).coordinates()

            // Congestion entry i of a leg is measured as the great-circle length in meters between
            // coordinates offset+i and offset+i+1, where offset counts the entries of the legs before.
            var offset = 0
            route.legs()?.forEach { leg ->
                val congestion = leg.annotation()?.congestion()
                congestion?.forEachIndexed { i, congestionLabel ->
                    val distance = TurfMeasurement.distance(
                        coordinates[offset + i],
                        coordinates[offset + i + 1],
                        TurfConstants.UNIT_METERS
                    )

                    // Example: labels low, low, heavy on segments of 50, 30 and 20 m give the
                    // steps low 80 and heavy 20.
                    if (steps.lastOrNull()?.congestionLabel == congestionLabel) {
                        steps.last().distance += distance
                    } else {
                        steps.add(
                            JourneySummaryStep(
                                distance,
                                congestionLabel
                            )
                        )
                    }
                }
                // A leg without congestion data adds nothing to offset, so the next leg starts at
                // the same coordinate.
                offset += congestion?.size ?: 0
            }

            return JourneySummary(steps, route.distance() ?: 0.0)
        }
    }
}
