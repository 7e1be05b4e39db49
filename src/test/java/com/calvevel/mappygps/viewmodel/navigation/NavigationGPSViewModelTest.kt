/*
 * Checks the NavigationGPSViewModel through its LiveData, with the local route server and the view
 * model's debug tools driving a simulated trip. setUp places a fix at the start, creates the view
 * model and records every trip progress, every status as "ClassName TYPE" (for example "Success
 * START") and each off-route event. waitFor polls those status strings in real time, while
 * driveUntil advances the main looper in one-second steps so the simulation moves along. Statuses
 * are cleared before each phase, so a wait matches only what that phase produced.
 */
package com.calvevel.mappygps.viewmodel.navigation

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.SavedStateHandle
import com.mapbox.mapboxsdk.geometry.LatLng
import com.calvevel.mappygps.viewmodel.navigation.model.NavigationGPSStatus
import com.calvevel.mappygps.viewmodel.navigation.model.TripProgress
import com.calvevel.webservices.resource.model.dao.GPSQueryParam
import com.calvevel.webservices.resource.utils.json.route.GPSRouteData
import com.calvevel.webservices.resource.utils.json.route.QueryPath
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NavigationGPSViewModelTest {

    @get:Rule
    val localServer = LocalServerRule()
    private lateinit var viewModel: NavigationGPSViewModel
    private val progresses = mutableListOf<TripProgress>()
    private val statuses = mutableListOf<String>()
    private var offRoutes = 0

    /**
     * This is route data in the form the route page passes over. Its path coordinate is written
     * longitude first, matching the LatLng(48.8656, 2.3522) destination that the tests pass to
     * start.
     */
    private val routeFromRoutePage = GPSRouteData(
        label = "Louvre",
        queryParams = listOf(GPSQueryParam("qid", "route-page-qid"), GPSQueryParam("waypoint_names", "Louvre")),
        queryPath = QueryPath("car", listOf("2.3522,48.8656"))
    )

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(LocationManager::class.java)).apply {
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            // The fix must exist before the view model is created, so guidance starts 1 km south
            // of the destination.
            simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 48.8566; longitude = 2.3522; accuracy = 5f
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        }
        viewModel = NavigationGPSViewModel(app, SavedStateHandle())
        // observeForever records values without a lifecycle owner. Every emitted value is
        // appended, so tests can look back over earlier states.
        viewModel.tripProgress.observeForever { progresses += it }
        viewModel.navigationGPSStatus.observeForever { statuses += "${it::class.simpleName} ${it.typeRequest}" }
        viewModel.offRoute.observeForever { offRoutes++ }
    }

    @After
    fun tearDown() {
        viewModel.stop()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits for the route server's answer, which comes back to the main thread. */
    private fun waitFor(status: String) {
        val end = System.currentTimeMillis() + 10_000
        while (status !in statuses && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
        }
        assertTrue("$status in $statuses", status in statuses)
    }

    /** Runs the simulated trip second by second until [done]. */
    private fun driveUntil(done: () -> Boolean) {
        // There are at most 120 one-second steps of looper time, and the loop returns as soon as
        // done holds. It does not fail on timeout; callers assert afterwards.
        repeat(120) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(5)
        }
    }

    private fun startSimulatedGuidance() {
        viewModel.start(routeFromRoutePage, LatLng(48.8656, 2.3522), enableDebugTools = true)
        waitFor("Success START")
        // simulateNavigation leads to a second START success, and clearing here ensures that
        // waitFor matches that one instead of the first.
        statuses.clear()
        viewModel.debugTools!!.simulateNavigation()
        waitFor("Success START")
    }

    @Test
    fun guidanceOnTheRoutePageRouteFollowsSimulatedLocationsToArrival() {
        startSimulatedGuidance()
        assertTrue(progresses.any { it is TripProgress.Begin })

        driveUntil { progresses.filterIsInstance<TripProgress.Route>().any { it.progress.distanceTraveled > 10 } }
        val route = progresses.filterIsInstance<TripProgress.Route>().last()
        // After more than 10 m traveled on the roughly 1 000 m route, remaining distance must lie
        // between 100 and 990 m.
        assertTrue(route.progress.distanceRemaining in 100f..990f)
        assertTrue(route.progress.durationRemaining > 0)
        // The simulated trip is expected to report 100 km/h, within 1 km/h.
        assertEquals(100.0, route.speedInfo.speedInKmH.toDouble(), 1.0)
        assertEquals("Arrivée à Louvre", viewModel.bannerInstructions.value!!.primary().text())

        driveUntil { progresses.any { it is TripProgress.Arrival } }
        assertTrue(progresses.any { it is TripProgress.Arrival })
    }

    @Test
    fun leavingTheRouteAsksForANewOne() {
        startSimulatedGuidance()
        driveUntil { progresses.filterIsInstance<TripProgress.Route>().any { it.progress.distanceTraveled > 10 } }
        // Cleared so that waitFor only sees statuses produced after the simulated departure from
        // the route.
        statuses.clear()

        viewModel.debugTools!!.simulateOffRoute()
        idle()
        waitFor("Success OFFROUTE")
        assertTrue(offRoutes > 0)
        assertTrue(viewModel.itineraryUpdated.value != null)
    }

    @Test
    fun aFailedRouteRequestIsAnErrorOfTheStart() {
        localServer.server.stop()
        viewModel.start(routeFromRoutePage, LatLng(48.8656, 2.3522))
        // A status of class Request with type START is recorded before the request fails, and the
        // latest status must then be an Error.
        waitFor("Request START")
        assertTrue(viewModel.navigationGPSStatus.value is NavigationGPSStatus.Error)
    }
}
