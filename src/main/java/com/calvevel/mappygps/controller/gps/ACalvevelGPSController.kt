/*
 * Base for route guidance. It fetches routes over HTTP from the routing server, starting at the
 * user's location and passing through the options' waypoints, then hands them to a navigation
 * session and passes the session's trip events to listeners held by weak reference. Subclasses
 * supply the location engine and react to session and route changes. initController must run
 * before any member that reads mapboxNavigation. Route fetches run on a worker thread and their
 * outcome is posted back to the main thread, where listeners are told whether it was a START or an
 * OFFROUTE request.
 */
@file:JvmName("ACalvevelGPSControllerKt")

package com.calvevel.mappygps.controller.gps

import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import com.mapbox.android.core.location.LocationEngine
import com.mapbox.android.core.location.LocationEngineCallback
import com.mapbox.android.core.location.LocationEngineResult
import com.mapbox.api.directions.v5.models.BannerInstructions
import com.mapbox.api.directions.v5.models.DirectionsModelsExtras
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.api.directions.v5.models.VoiceInstructions
import com.mapbox.api.directions.v5.models.provider
import com.mapbox.navigation.base.options.NavigationOptions
import com.mapbox.navigation.base.trip.model.RouteProgress
import com.mapbox.navigation.core.MapboxNavigation
import com.mapbox.navigation.core.trip.session.TripSessionState
import com.calvevel.calvevel_navigation_log.RequestDump
import com.calvevel.mappygps.model.CalvevelGPSOptions
import com.calvevel.mappygps.utils.ROUTE_PROVIDER_SEPARATOR
import com.calvevel.mappygps.utils.formatter.CalvevelDistanceFormatter
import com.calvevel.mappygps.viewmodel.navigation.model.NavigationGPSStatus.TypeRequest
import com.calvevel.services.utils.PlatformConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.lang.ref.WeakReference
import kotlin.concurrent.thread

/**
 * Asks the routing server for the route through the options' waypoints from the user's location, and runs the
 * guidance session over it, telling its listeners of progress, instructions, leaving the route (which asks for a
 * new route from there) and arrival.
 */
abstract class ACalvevelGPSController(private val context: Context, protected var options: CalvevelGPSOptions) {

    companion object {
        /**
         * Holds the current controller for the whole process and starts at null; destroy sets it
         * back to null but does not destroy the controller.
         */
        val gpsControllerFlow = MutableStateFlow<ACalvevelGPSController?>(null)

        fun getGpsController(): Flow<ACalvevelGPSController?> = gpsControllerFlow

        suspend fun destroy() {
            gpsControllerFlow.emit(null)
        }
    }

    /**
     * Listeners are held weakly, so a screen that never removes itself can still be collected;
     * cleared references are dropped only by removeListener.
     */
    protected val listeners = mutableListOf<WeakReference<CalvevelGPSInterfaceController>>()

    internal lateinit var mapboxNavigation: MapboxNavigation

    /**
     * Route results are posted to the main thread, so onRoutesFetched and the listener calls it
     * makes run there.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val httpClient = OkHttpClient()

    abstract fun onSessionStateStart()
    abstract fun onSessionStateStop()
    abstract fun onFactorSimulatorChange(factor: Double)
    abstract fun onRouteChanged(currentRoute: DirectionsRoute)
    abstract fun simulateOffRoute()
    abstract val isSimulator: Boolean
    abstract val locationEngine: LocationEngine
    abstract val factorSimulator: Double?

    /** The duration left on the current route at its last progress; null before the first one. */
    private var durationRemaining: Double? = null

    private val tripObserver = object : MapboxNavigation.TripObserver {
        override fun onRouteProgressChanged(routeProgress: RouteProgress, location: Location) {
            // Kept so a later fetch can compare the new route with the time left on this one.
            durationRemaining = routeProgress.durationRemaining
            notify { it.onRouteProgressChanged(routeProgress, location) }
        }

        override fun onNewBannerInstructions(bannerInstructions: BannerInstructions) = notify { it.onNewBannerInstructions(bannerInstructions) }

        override fun onNewVoiceInstructions(voiceInstructions: VoiceInstructions) = notify { it.onNewVoiceInstructions(voiceInstructions) }

        override fun onOffRouteStateChanged(offRoute: Boolean) {
            if (offRoute) offRoute()
        }

        override fun onWaypointArrival(routeProgress: RouteProgress) {
            // With no current leg progress the arrival is dropped; an empty provider string stands
            // for no upcoming leg.
            val legProgress = routeProgress.currentLegProgress ?: return
            notify { it.onNavigateNextRouteLeg(legProgress, routeProgress.upcomingRouteLeg?.provider() ?: "") }
        }

        override fun onFinalDestinationArrival(routeProgress: RouteProgress) = notify { it.onFinalDestinationArrival(routeProgress) }

        override fun onSessionStateChanged(tripSessionState: TripSessionState) {
            if (tripSessionState == TripSessionState.STARTED) onSessionStateStart() else onSessionStateStop()
        }
    }

    protected fun initController() {
        // mapboxNavigation is lateinit and throws until this runs; it reads locationEngine, so the
        // subclass must have that ready first.
        mapboxNavigation = MapboxNavigation(getNavigationOptions())
        mapboxNavigation.registerTripObserver(tripObserver)
    }

    private fun getNavigationOptions() = NavigationOptions(context.applicationContext, locationEngine, CalvevelDistanceFormatter(), 0)

    val tripSessionState: TripSessionState
        get() = mapboxNavigation.tripSessionState

    fun addListener(listener: CalvevelGPSInterfaceController) {
        listeners.add(WeakReference(listener))
    }

    fun removeListener(listener: CalvevelGPSInterfaceController) {
        // Also drops references already cleared: of three references, one cleared and one
        // matching, only one is left.
        listeners.removeAll { it.get() == null || it.get() == listener }
    }

    private fun notify(event: (CalvevelGPSInterfaceController) -> Unit) {
        // Loops over a copy so a listener may add or remove listeners while being notified.
        listeners.toList().forEach { reference -> reference.get()?.let(event) }
    }

    /** Asks the first route from the user's last known location; the dumps are kept by the navigation log only. */
    fun requestRoutes(transportRequestDump: RequestDump? = null, routeRequestDump: RequestDump? = null) {
        request(TypeRequest.START, null)
    }

    private fun request(type: TypeRequest, from: Location?) {
        // A known start skips the lookup; otherwise a missing or failed last location becomes
        // onNoUserLocationFailure and no request is sent.
        if (from != null) return fetchRoutes(type, from)
        locationEngine.getLastLocation(object : LocationEngineCallback<LocationEngineResult> {
            override fun onSuccess(result: LocationEngineResult?) {
                result?.lastLocation?.let { fetchRoutes(type, it) } ?: notify { it.onNoUserLocationFailure() }
            }

            override fun onFailure(exception: Exception) = notify { it.onNoUserLocationFailure() }
        })
    }

    /** GET {routing server}/directions/v5/{providers}/{lon,lat;...} with the options' query parameters. */
    private fun fetchRoutes(type: TypeRequest, from: Location) {
        // The user's position comes first, then each waypoint, as longitude,latitude pairs joined
        // by semicolons: latitude 10.5 and longitude 20.25 give 20.25,10.5.
        val coordinates = listOf("${from.longitude},${from.latitude}") +
            options.waypoints.map { "${it.coordinate.longitude},${it.coordinate.latitude}" }
        // The provider part holds one transport-mode provider per waypoint, so one per leg;
        // toHttpUrl throws on the calling thread if the server address does not form a valid URL.
        val url = "${PlatformConfig.getUrlGPSRoutingServer()}/directions/v5/${options.waypoints.joinToString(ROUTE_PROVIDER_SEPARATOR) { it.transportMode.provider }}/${coordinates.joinToString(";")}"
            .toHttpUrl().newBuilder().apply { options.queryParams().forEach { (key, value) -> addQueryParameter(key, value) } }.build()
        thread(name = "gps-route") {
            val result = runCatching {
                // Any network error, non-success status or bad JSON is caught in the Result
                // instead of being thrown on the worker thread; use closes the response.
                httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body?.string() ?: ""
                    check(response.isSuccessful) { "HTTP ${response.code} $body" }
                    val routes = JSONObject(body).getJSONArray("routes")
                    (0 until routes.length()).map { DirectionsModelsExtras.routeFromJson(routes.getJSONObject(it).toString()) }
                }
            }
            mainHandler.post { onRoutesFetched(type, result) }
        }
    }

    private fun onRoutesFetched(type: TypeRequest, result: Result<List<DirectionsRoute>>) {
        val routes = result.getOrElse { error -> return notify { it.onRouteFailed(type, error.message) } }
        if (routes.isEmpty()) return notify { it.onRouteFailed(type, "no route") }
        // the new route starts where the user is: it is compared with what was left of the current one
        val previous = mapboxNavigation.routes.firstOrNull()?.let { it.toBuilder().duration(durationRemaining ?: it.duration()).build() }
        setRoutes(routes)
        notify { it.onRouteSuccess(type) }
        if (type == TypeRequest.START) {
            // START hands the routes to the listeners to begin guidance; any other type, such as
            // OFFROUTE, reports the old and new first route.
            notify { it.startNavigation(routes, mapboxNavigation.navigationOptions) }
        } else {
            notify { it.onItineraryUpdated(previous, routes.first()) }
        }
    }

    /** The user left the route: the listeners are told and a new route is asked from where the user is. */
    protected fun offRoute() {
        notify { it.offRoute() }
        // No new route is asked for while the session has no last location.
        mapboxNavigation.lastLocation?.let { request(TypeRequest.OFFROUTE, it) }
    }

    fun setRoutes(routes: List<DirectionsRoute>) {
        mapboxNavigation.setRoutes(routes)
        // The remaining duration belonged to the old route, so it stays cleared until the new
        // route reports progress.
        durationRemaining = null
        routes.firstOrNull()?.let { onRouteChanged(it) }
        notify { listener -> routes.firstOrNull()?.let { listener.updateDirectionRoute(it) } }
    }

    /**
     * Routes are compared by equality with those the session holds, so only routes already passed
     * to setRoutes qualify.
     */
    fun canStartNavigation(routes: List<DirectionsRoute>): Boolean = routes.isNotEmpty() && routes == mapboxNavigation.routes

    fun startNavigation() {
        mapboxNavigation.startTripSession()
    }

    fun stopTripSession() {
        mapboxNavigation.stopTripSession()
    }

    /** Starts the next leg, and tells the listeners with the waypoint it leads to. */
    fun navigateNextRouteLeg() {
        if (mapboxNavigation.navigateNextRouteLeg()) {
            val legIndex = mapboxNavigation.legIndex
            val leg = mapboxNavigation.routes.firstOrNull()?.legs()?.get(legIndex)
            val progress = com.mapbox.navigation.base.trip.model.RouteLegProgress(legIndex, leg, null, null, leg?.distance() ?: 0.0)
            // The user's position is not among the options' waypoints, so the waypoint at the new
            // leg index is the one this leg leads to.
            options.waypoints.getOrNull(legIndex)?.let { waypoint -> notify { it.onNextRouteLegStart(progress, waypoint) } }
        }
    }

    /** The options of what is left to drive: the waypoints from the current leg on. */
    fun getUpdatedNavigationOptions(): CalvevelGPSOptions = options.copy(waypoints = options.waypoints.drop(mapboxNavigation.legIndex))

    fun setLastLocationEngineCallBack(callback: LocationEngineCallback<LocationEngineResult>) {
        // A one-time lookup of the last location; nothing is registered or kept.
        locationEngine.getLastLocation(callback)
    }

    fun destroy() {
        // Listeners are cleared, but the static flow keeps whatever controller it held.
        mapboxNavigation.onDestroy()
        listeners.clear()
    }
}

/**
 * Snapshot, so iterating the result is unaffected by later changes to the source.
 */
internal fun <T> List<T>.copy(): List<T> = mutableListOf<T>().also {
    it.addAll(this)
}
