/*
 * Drives the shared RoutesDataHolder through the steps of the route request flow, against a
 * LocalServerRule server, and checks the groups, the duration sort and the selection that result.
 * Each test calls loadRoutes. It fetches the transport modes for one pair of coordinates, seeds
 * the holder's groups and forces a selected route. Then it fetches and adds the routes of every
 * code of the non-optional groups. The holder's state is reached statically and outlives a test,
 * so it is cleared before and after each one. get turns each RxJava Observable into its first
 * value by idling the Robolectric main looper.
 */
package com.calvevel.app.routes

import com.calvevel.app.pages.multipath.MultiPathPresenter
import com.calvevel.app.pages.multipath.delegates.MultiPathPresenterHelper
import com.calvevel.app.pages.multipath.holder.OrderType
import com.calvevel.app.pages.multipath.requests.MultiPathParamsHolder
import com.calvevel.common.model.LatLng
import com.calvevel.services.CalvevelDownloadManager
import com.calvevel.utils.BuildUtil
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathTransportMode
import io.reactivex.Observable
import localserver.LocalServerRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowLooper

/**
 * The route results as the request manager fills them: the transports of two places make the groups, the routes of
 * each mode fill their group, and the first group holds the selected route.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class RoutesDataHolderTest {

    /**
     * The local server answers the download manager's requests; as a JUnit rule it runs around
     * each test.
     */
    @get:Rule
    val localServer = LocalServerRule()
    /**
     * Rebuilt in clearRoutes; every request loadRoutes makes derives from these params.
     */
    private lateinit var params: MultiPathParamsHolder

    @Before
    fun clearRoutes() {
        params = MultiPathParamsHolder.with(LatLng(48.8566, 2.3522), LatLng(48.8049, 2.1204)).build()
        // The holder keeps its groups and selection between tests, so it is emptied before
        // loadRoutes fills it again.
        RoutesDataHolder.clear()
    }

    /**
     * Clears again so the state a test leaves, such as areAllRoutesLoaded set to true, does not
     * reach the next test.
     */
    @After
    fun clearRoutesAfter() = RoutesDataHolder.clear()

    /** The first answer, once the main looper delivered it (the stores come back on the main thread). */
    private fun <T : Any> get(observable: Observable<T>): T {
        // Both stay null until a callback fires; the loop below stops as soon as either is set.
        var value: T? = null
        var error: Throwable? = null
        observable.subscribe({ value = it }, { error = it })
        // At most 1000 rounds of about 10 ms each, so roughly ten seconds, before failing with "no
        // answer".
        for (i in 0 until 1000) {
            if (value != null || error != null) break
            // Runs the callbacks posted to the main looper, where the answer is delivered; without
            // this the value would not be set.
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        // An error from the stream fails the test with its cause attached.
        error?.let { throw AssertionError(it) }
        return value ?: throw AssertionError("no answer")
    }

    /**
     * Asks the transports, then the routes of every mode of the recommended groups, as the request manager does, and
     * adds each answer to its group as the results presenter does.
     */
    private fun loadRoutes(): MutableList<MultiPathTransportGroupHolder> {
        // The transports answer builds the groups, so it must come first: forceSelectedRoute and
        // recommendedRouteGroups read them, and the !! fails if no groups were set.
        RoutesDataHolder.initializeRoutes(get(CalvevelDownloadManager.getMultiPathTransportModes(params.transportParams)))
        RoutesDataHolder.forceSelectedRoute(params)
        val groups = RoutesDataHolder.recommendedRouteGroups!!
        // Counts across all groups, so the n-th code requested gets index n: with codes a, b, c in
        // flatMap order they get 0, 1 and 2.
        var index = 0
        // Optional groups get no request; each code of the other groups gets exactly one.
        groups.filter { !it.isOptional }.flatMap { it.loadingCodes.toList() }.forEach { code ->
            val mode = CalvevelMultiPathTransportMode(code, true, index++)
            val answer = get(CalvevelDownloadManager.getMultiPathRoute(params.buildGetMultiPathRequestParams(mode)))
            val store = MultiPathPresenterHelper.overrideRouteStoreForTest(answer)
            // An empty route list is recorded as an error for that code rather than added, which
            // is how a mode ends in error.
            if (store.multiPathRouteList.isEmpty()) MultiPathPresenterHelper.addRouteError(groups, code, false)
            else MultiPathPresenterHelper.addRoutes(groups, store, code, false)
        }
        RoutesDataHolder.areAllRoutesLoaded = true
        return groups
    }

    /**
     * first throws when no group has that id, which fails the test.
     */
    private fun group(groups: List<MultiPathTransportGroupHolder>, id: String) =
        groups.first { it.multiPathTransportModeGroup.id == id }

    @Test
    fun everyModeOfTwoPlacesListsItsRoutesAndTheFirstGroupIsSelected() {
        val groups = loadRoutes()
        assertTrue(groups.isNotEmpty())
        groups.forEach { group ->
            assertTrue(group.multiPathTransportModeGroup.id, group.hasAtLeastOneRoute)
            assertFalse(group.isStillLoading)
        }
        val selected = RoutesDataHolder.selectedRoute
        assertNotNull(selected)
        // The selected route's provider points back to its group, which must be the first
        // recommended one.
        assertEquals(RoutesDataHolder.recommendedRouteGroups!!.first(), selected!!.parentProvider!!.parentGroup)
    }

    @Test
    fun routesSortByDurationAndTheUserSelectsAModeThenARoute() {
        val groups = loadRoutes()
        val sorted = MultiPathPresenterHelper.getSortedRoutes(groups, OrderType.DURATION, null)
        assertEquals(listOf("car", "tc", "bike", "walk"), sorted.map { it.transportMode })

        val walk = group(groups, "pieton")
        // selectGroup returns true here, and the selection is exclusive: exactly one group is
        // flagged afterwards.
        assertTrue(MultiPathPresenterHelper.selectGroup(groups, walk))
        assertEquals(walk, RoutesDataHolder.getSelectedGroup(groups))
        assertEquals(1, groups.count { it.isSelected })

        val bikeRoute = group(groups, "velo").firstRouteHolder!!.calvevelMultiPathRoute
        // Selecting a route of another group moves the selection there, so the walk group is no
        // longer selected.
        MultiPathPresenterHelper.selectRoute(groups, bikeRoute)
        assertEquals(bikeRoute, RoutesDataHolder.selectedRoute!!.calvevelMultiPathRoute)
        assertFalse(walk.isSelected)
    }

    @Test
    fun aModeWithoutRouteIsInErrorAndAnotherModeStaysSelected() {
        // The debug menu's "pedestrian mode in error" switch, which only non-release builds read.
        BuildUtil.setRelease(false)
        // A static flag, so the finally block resets it and the release flag; otherwise later
        // tests would see walking in error.
        MultiPathPresenter.sFakePedestrianModeInError = true
        try {
            val groups = loadRoutes()
            val walk = group(groups, "pieton")
            assertFalse(walk.hasAtLeastOneRoute)
            assertTrue(walk.isInError)
            // With the walk mode failed, the selection is expected on the car route.
            assertEquals("car", RoutesDataHolder.selectedRoute!!.transportMode)
        } finally {
            MultiPathPresenter.sFakePedestrianModeInError = false
            BuildUtil.setRelease(true)
        }
    }
}
