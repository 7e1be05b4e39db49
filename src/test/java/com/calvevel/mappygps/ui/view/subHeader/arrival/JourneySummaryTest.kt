/*
 * Checks that JourneySummary gives each route leg the length of its own part of the shared route
 * geometry, with that leg's congestion label, instead of the whole route's 3 000 m.
 */
package com.calvevel.mappygps.ui.view.subHeader.arrival

import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.geojson.Point
import com.mapbox.geojson.utils.PolylineUtils
import com.mapbox.navigation.base.trip.model.RouteProgress
import org.junit.Assert.assertEquals
import org.junit.Test

class JourneySummaryTest {

    @Test
    fun eachLegMeasuresItsOwnSegments() {
        // Three points along a meridian: 1 km then 2 km, one leg each.
        val geometry = PolylineUtils.encode(
            listOf(Point.fromLngLat(2.35, 48.85), Point.fromLngLat(2.35, 48.859), Point.fromLngLat(2.35, 48.877)), 6)
        // The geometry is encoded with precision 6. Its first point-to-point span covers 0.009° of
        // latitude (about 1 km) and the second 0.018° (about 2 km), matching the two legs in
        // order.
        val route = DirectionsRoute.fromJson("""{"distance":3000,"duration":300,"geometry":"$geometry","legs":[
            {"annotation":{"congestion":["low"]}},{"annotation":{"congestion":["heavy"]}}]}""")

        val summary = JourneySummary.fromRouteProgress(RouteProgress(route, null, 3000f, 0.0, 300.0, null, null, null))

        assertEquals(listOf("low", "heavy"), summary.steps.map { it.congestionLabel })
        assertEquals(1000.0, summary.steps[0].distance, 10.0)
        assertEquals(2000.0, summary.steps[1].distance, 10.0)
    }
}
