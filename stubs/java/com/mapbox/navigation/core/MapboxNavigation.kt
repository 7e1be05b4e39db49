// Stand-in for the Mapbox Navigation SDK's MapboxNavigation and its native navigator (neither is served): it
// follows the last known location and the location updates of the options' location engine along the first route,
// and reports route progress, banner and voice instructions, leaving the route and arrival to its observers.
package com.mapbox.navigation.core

import android.location.Location
import android.os.Handler
import android.os.Looper
import com.mapbox.android.core.location.LocationEngineCallback
import com.mapbox.android.core.location.LocationEngineRequest
import com.mapbox.android.core.location.LocationEngineResult
import com.mapbox.api.directions.v5.models.BannerInstructions
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.api.directions.v5.models.LegStep
import com.mapbox.api.directions.v5.models.VoiceInstructions
import com.mapbox.geojson.Point
import com.mapbox.geojson.utils.PolylineUtils
import com.mapbox.navigation.base.options.NavigationOptions
import com.mapbox.navigation.base.trip.model.RouteLegProgress
import com.mapbox.navigation.base.trip.model.RouteProgress
import com.mapbox.navigation.base.trip.model.RouteStepProgress
import com.mapbox.navigation.core.trip.session.TripSessionState
import com.mapbox.turf.TurfConstants
import com.mapbox.turf.TurfMeasurement
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.cos
import kotlin.math.hypot

class MapboxNavigation(val navigationOptions: NavigationOptions) {

    interface TripObserver {
        fun onRouteProgressChanged(routeProgress: RouteProgress, location: Location) {}
        fun onNewBannerInstructions(bannerInstructions: BannerInstructions) {}
        fun onNewVoiceInstructions(voiceInstructions: VoiceInstructions) {}
        fun onOffRouteStateChanged(offRoute: Boolean) {}
        fun onWaypointArrival(routeProgress: RouteProgress) {}
        fun onFinalDestinationArrival(routeProgress: RouteProgress) {}
        fun onSessionStateChanged(tripSessionState: TripSessionState) {}
    }

    var routes: List<DirectionsRoute> = emptyList()
        private set
    var tripSessionState = TripSessionState.STOPPED
        private set
    var legIndex = 0
        private set
    var lastLocation: Location? = null
        private set

    private val observers = CopyOnWriteArrayList<TripObserver>()
    private var offRoute = false
    private var arrivedLeg = -1
    private var banner: BannerInstructions? = null
    private var voice: VoiceInstructions? = null

    private val locationCallback = object : LocationEngineCallback<LocationEngineResult> {
        override fun onSuccess(result: LocationEngineResult?) {
            result?.lastLocation?.let { updateLocation(it) }
        }

        override fun onFailure(exception: Exception) {}
    }

    fun registerTripObserver(observer: TripObserver) { observers.add(observer) }

    fun unregisterTripObserver(observer: TripObserver) { observers.remove(observer) }

    fun setRoutes(routes: List<DirectionsRoute>) {
        this.routes = routes
        legIndex = 0
        arrivedLeg = -1
        offRoute = false
        banner = null
        voice = null
    }

    fun startTripSession() {
        if (tripSessionState == TripSessionState.STARTED) return
        tripSessionState = TripSessionState.STARTED
        navigationOptions.locationEngine.requestLocationUpdates(
            LocationEngineRequest.Builder(1000L).build(), locationCallback, Looper.getMainLooper())
        observers.forEach { it.onSessionStateChanged(tripSessionState) }
        // as the SDK's trip session does on start, the last known location is placed on the route too; like the
        // navigator's status, it comes back on a later turn of the main loop than what the start's caller posts
        val main = Handler(Looper.getMainLooper())
        main.post {
            main.post { if (tripSessionState == TripSessionState.STARTED) navigationOptions.locationEngine.getLastLocation(locationCallback) }
        }
    }

    fun stopTripSession() {
        if (tripSessionState == TripSessionState.STOPPED) return
        navigationOptions.locationEngine.removeLocationUpdates(locationCallback)
        tripSessionState = TripSessionState.STOPPED
        observers.forEach { it.onSessionStateChanged(tripSessionState) }
    }

    /** Goes on to the next leg once a waypoint is reached; false on the last leg. */
    fun navigateNextRouteLeg(): Boolean {
        val legs = routes.firstOrNull()?.legs() ?: return false
        if (legIndex >= legs.size - 1) return false
        legIndex++
        return true
    }

    fun onDestroy() {
        stopTripSession()
        observers.clear()
        routes = emptyList()
    }

    /**
     * Places the location on the route: the nearest point of the current leg's step geometries, the later step's at a tie,
     * or the next step's start when nothing is left of the nearest step. As the SDK's arrival observer watches progress
     * ahead of the app's observers, arrival is told before the progress that reaches it.
     */
    fun updateLocation(location: Location) {
        lastLocation = location
        val route = routes.firstOrNull() ?: return
        val legs = route.legs() ?: return
        val leg = legs.getOrNull(legIndex) ?: return
        val steps = leg.steps() ?: return
        val lengths = steps.map { length(points(it)) }
        var best = Triple(-1, Double.MAX_VALUE, 0.0) // step, distance to the route, distance along the step
        steps.forEachIndexed { i, step ->
            val (distance, along) = project(points(step), location)
            if (distance <= best.second) best = Triple(i, distance, along)
        }
        var (stepIndex, distance, along) = best
        if (stepIndex < 0) return
        if (along >= lengths[stepIndex] && stepIndex < steps.size - 1) { stepIndex++; along = 0.0 }
        val nowOffRoute = distance > OFF_ROUTE_METERS
        if (nowOffRoute != offRoute) {
            offRoute = nowOffRoute
            observers.forEach { it.onOffRouteStateChanged(nowOffRoute) }
        }
        if (nowOffRoute) return

        val stepRemaining = (lengths[stepIndex] - along).coerceAtLeast(0.0)
        val legRemaining = stepRemaining + lengths.drop(stepIndex + 1).sum()
        val routeRemaining = legRemaining + legs.drop(legIndex + 1).sumOf { it.distance() ?: 0.0 }
        val routeDistance = route.distance() ?: 0.0
        val step = steps[stepIndex]
        val newBanner = step.bannerInstructions()?.filter { it.distanceAlongGeometry() >= stepRemaining }
            ?.minByOrNull { it.distanceAlongGeometry() }
        val newVoice = step.voiceInstructions()?.filter { (it.distanceAlongGeometry() ?: 0.0) >= stepRemaining }
            ?.minByOrNull { it.distanceAlongGeometry() ?: 0.0 }
        val progress = RouteProgress(
            route = route,
            currentLegProgress = RouteLegProgress(legIndex, leg,
                RouteStepProgress(stepIndex, step, stepRemaining, along), steps.getOrNull(stepIndex + 1), legRemaining),
            distanceRemaining = routeRemaining.toFloat(),
            distanceTraveled = (routeDistance - routeRemaining).coerceAtLeast(0.0),
            durationRemaining = if (routeDistance > 0) (route.duration() ?: 0.0) * routeRemaining / routeDistance else 0.0,
            bannerInstructions = newBanner ?: banner,
            voiceInstructions = newVoice,
            upcomingRouteLeg = legs.getOrNull(legIndex + 1)
        )
        if (newBanner != null && newBanner != banner) {
            banner = newBanner
            observers.forEach { it.onNewBannerInstructions(newBanner) }
        }
        if (newVoice != null && newVoice != voice) {
            voice = newVoice
            observers.forEach { it.onNewVoiceInstructions(newVoice) }
        }
        if (legRemaining <= ARRIVAL_METERS && arrivedLeg != legIndex) {
            arrivedLeg = legIndex
            val final = legIndex == legs.size - 1
            observers.forEach { if (final) it.onFinalDestinationArrival(progress) else it.onWaypointArrival(progress) }
        }
        observers.forEach { it.onRouteProgressChanged(progress, location) }
    }

    private fun points(step: LegStep): List<Point> = step.geometry()?.let { PolylineUtils.decode(it, 6) } ?: emptyList()

    /** The polyline's length as the routing server measures its steps: Turf's distance between each two points. */
    private fun length(points: List<Point>): Double = points.zipWithNext { a, b -> TurfMeasurement.distance(a, b, TurfConstants.UNIT_METERS) }.sum()

    /** Metres east and north from [from] to (lon, lat), on a local flat projection. */
    private fun meters(from: Point, lon: Double, lat: Double): Pair<Double, Double> =
        Pair((lon - from.longitude()) * METERS_PER_DEGREE * cos(Math.toRadians(from.latitude())), (lat - from.latitude()) * METERS_PER_DEGREE)

    /**
     * Distance from the location to the polyline, and distance along the polyline to the nearest point, found on a
     * local flat projection and measured along as [length] measures.
     */
    private fun project(points: List<Point>, location: Location): Pair<Double, Double> {
        var best = Pair(Double.MAX_VALUE, 0.0)
        var covered = 0.0
        points.zipWithNext { a, b ->
            val (bx, by) = meters(a, b.longitude(), b.latitude())
            val (px, py) = meters(a, location.longitude, location.latitude)
            val segment = hypot(bx, by)
            val t = if (segment > 0) ((px * bx + py * by) / (segment * segment)).coerceIn(0.0, 1.0) else 0.0
            val distance = hypot(px - t * bx, py - t * by)
            val length = TurfMeasurement.distance(a, b, TurfConstants.UNIT_METERS)
            if (distance < best.first) best = Pair(distance, covered + t * length)
            covered += length
        }
        if (points.size == 1) best = Pair(meters(points[0], location.longitude, location.latitude).let { hypot(it.first, it.second) }, 0.0)
        return best
    }

    private companion object {
        const val OFF_ROUTE_METERS = 50.0
        const val ARRIVAL_METERS = 20.0
        const val METERS_PER_DEGREE = 111_195.0
    }
}
