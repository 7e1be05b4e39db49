/*
 * Checks what the GPS controller reports to its listener as simulated GPS fixes move along a route
 * served by the local route server. setUp puts a first fix at the start, creates the controller,
 * registers the listener, asks for routes and waits until the START request succeeds. Each test
 * then moves the fix and asserts on the strings and the last progress that the listener recorded.
 * The listener's startNavigation callback is what starts guidance, so every test relies on it
 * calling back into the controller.
 */
package com.calvevel.mappygps.controller.gps

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.mapbox.api.directions.v5.models.BannerInstructions
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.navigation.base.options.NavigationOptions
import com.mapbox.navigation.base.trip.model.RouteProgress
import com.calvevel.mappygps.model.CalvevelGPSOptions
import com.calvevel.mappygps.model.TransportMode
import com.calvevel.mappygps.model.Waypoint
import com.calvevel.mappygps.viewmodel.navigation.model.NavigationGPSStatus.TypeRequest
import kotlinx.coroutines.runBlocking
import localserver.LocalServerRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalvevelGPSControllerTest {

    @get:Rule
    val localServer = LocalServerRule()
    /**
     * This is a getter, so each use fetches the shadow of the current test application's
     * LocationManager instead of holding one from an earlier test.
     */
    private val locationManager get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
    private var clock = 0L
    /**
     * This is the callback log, kept as exact strings such as "success START" or "banner Arrivée à
     * Louvre" that the tests look up verbatim.
     */
    private val events = mutableListOf<String>()
    private var lastProgress: RouteProgress? = null
    private lateinit var controller: ACalvevelGPSController

    private val listener = object : CalvevelGPSInterfaceController {
        override fun onRouteSuccess(type: TypeRequest) { events += "success $type" }
        override fun onRouteFailed(type: TypeRequest, message: String?) { events += "failed $type" }
        override fun startNavigation(routes: List<DirectionsRoute>, navigationOptions: NavigationOptions) {
            // Guidance begins only here: the controller hands over its routes, and this listener
            // starts navigation when canStartNavigation accepts them. It reads the lateinit
            // controller, which setUp assigns before requestRoutes can lead to this call.
            if (controller.canStartNavigation(routes)) controller.startNavigation()
        }
        override fun onRouteProgressChanged(routeProgress: RouteProgress, location: Location?) { lastProgress = routeProgress }
        override fun onNewBannerInstructions(bannerInstructions: BannerInstructions) { events += "banner ${bannerInstructions.primary().text()}" }
        override fun offRoute() { events += "off route" }
        override fun onItineraryUpdated(currentRoute: DirectionsRoute?, newRoute: DirectionsRoute) { events += "updated" }
        override fun onFinalDestinationArrival(routeProgress: RouteProgress) { events += "arrival" }
    }

    @Before
    fun setUp() {
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The first fix must exist before the controller is created. It is the route's origin,
        // 0.009° of latitude (about 1 km) south of the destination.
        moveTo(48.8566, 2.3522)
        controller = runBlocking {
            CalvevelGPSController.create(RuntimeEnvironment.getApplication(), CalvevelGPSOptions.Builder(
                listOf(Waypoint(LatLng(48.8656, 2.3522), TransportMode.car(), "Louvre"))).build())
        }
        controller.addListener(listener)
        controller.requestRoutes()
        waitFor("success START")
    }

    @After
    fun tearDown() {
        controller.destroy()
    }

    private fun moveTo(latitude: Double, longitude: Double) {
        // Each call adds 2 000 ms, so successive fixes are 2 s apart in wall time and in
        // elapsed-realtime nanoseconds (2 000 × 1 000 000 ns).
        clock += 2_000
        locationManager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude; this.longitude = longitude; accuracy = 5f
            time = System.currentTimeMillis() + clock; elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() + clock * 1_000_000
        })
        // This drains the main looper once, so the fix and the callbacks it triggers run before
        // the caller asserts. There is no polling here.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun waitFor(event: String) {
        val end = System.currentTimeMillis() + 10_000
        // This polls every 20 ms for up to 10 s and drains the main looper each round, because the
        // route answer comes back asynchronously.
        while (event !in events && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("$event in $events", event in events)
    }

    @Test
    fun guidanceFollowsLocationsWithProgressAndInstructionsToArrival() {
        // This is the halfway point, 0.0045° north (about 500 m), so both remaining and traveled
        // distance should be 500 m within 10 m.
        moveTo(48.8611, 2.3522)
        val progress = lastProgress!!
        assertEquals(500.0, progress.distanceRemaining.toDouble(), 10.0)
        assertEquals(500.0, progress.distanceTraveled, 10.0)
        assertTrue(progress.durationRemaining in 30.0..40.0)
        assertTrue("banner Arrivée à Louvre" in events)

        // This point is about 11 m short of the destination, close enough for arrival to be
        // reported.
        moveTo(48.8655, 2.3522)
        assertTrue("arrival" in events)
    }

    @Test
    fun leavingTheRouteAsksForANewOne() {
        // This is the halfway latitude but 0.01° east, about 730 m to the side of the north-going
        // route.
        moveTo(48.8611, 2.3622)
        assertTrue("off route" in events)
        // After going off route, the controller requests a new route, tagged OFFROUTE, and its
        // success leads to onItineraryUpdated.
        waitFor("success OFFROUTE")
        assertTrue("updated" in events)
    }
}
