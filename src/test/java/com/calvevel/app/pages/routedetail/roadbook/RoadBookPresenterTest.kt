/*
 * Makes real requests against the local server, first a car route between two points and then its
 * road book, each through CalvevelDownloadManager and waited for with get. The route is then
 * wrapped in a route holder and handed to a RoadBookPresenter, whose view stub only keeps the rows
 * passed to fillRoadBook. The first test checks the kinds and order of the rows, and that a step
 * row matches the route's detailed actions. The second gives a dated departure from an address and
 * checks that row's subtitle. The road book request has to finish first, because it fills the
 * route that the presenter then reads.
 */
package com.calvevel.app.pages.routedetail.roadbook

import com.calvevel.app.common.search.SearchHolder
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder
import com.calvevel.app.pages.multipath.requests.MultiPathParamsHolder
import com.calvevel.app.pages.routedetail.roadbook.models.SpecialAction
import com.calvevel.app.pages.routedetail.roadbook.wrapper.BaseRoadBookWrapper
import com.calvevel.app.pages.routedetail.roadbook.wrapper.RoadBookActionWrapper
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder
import com.calvevel.common.model.LatLng
import com.calvevel.services.CalvevelDownloadManager
import com.calvevel.services.RequestListener
import com.calvevel.services.requests.RoadBookRequest
import com.calvevel.webservices.resource.model.dao.CalvevelAddress
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathTransportMode
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBook
import com.calvevel.webservices.resource.store.MultiPathRouteStore
import localserver.LocalServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowLooper
import java.util.Date

/**
 * A route's road book as the results page asks it and the road book page lists it: departure, steps and arrival
 * rows between the map and footer rows, with the elevation of the route.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class RoadBookPresenterTest {

    /**
     * The route and road book requests made below are answered by this local server.
     */
    @get:Rule
    val localServer = LocalServerRule()

    /** The first answer, once the main looper delivered it. */
    private fun <T : Any> get(ask: (RequestListener<T>) -> Unit): T {
        var value: T? = null
        var error: Throwable? = null
        ask(object : RequestListener<T> {
            override fun onRequestSuccess(response: T) { value = response }
            override fun onRequestFailure(throwable: Throwable) { error = throwable }
        })
        // Each round idles the main looper and then sleeps 10 ms, for at most 1000 rounds (about
        // 10 s), and stops as soon as either callback has fired.
        for (i in 0 until 1000) {
            if (value != null || error != null) break
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        // An error is checked before a value, so a failure always ends the test with its cause;
        // getting neither within the limit ends it with "no answer".
        error?.let { throw AssertionError(it) }
        return value ?: throw AssertionError("no answer")
    }

    @Test
    fun theRoadBookOfACarRouteListsItsStepsAndElevation() {
        val from = LatLng(48.8566, 2.3522)
        val to = LatLng(48.8049, 2.1204)
        val params = MultiPathParamsHolder.with(from, to).build()
        val store = get<MultiPathRouteStore> { listener ->
            CalvevelDownloadManager.getMultiPathRoute(params.buildGetMultiPathRequestParams(CalvevelMultiPathTransportMode("car", true, 0)))
                .subscribe({ listener.onRequestSuccess(it) }, { listener.onRequestFailure(it) })
        }
        // An empty route list fails the test here, on first().
        val route = CalvevelMultiPathRoute("car", store.multiPathRouteList.first())
        // as the request manager asks it: the road book, then its elevation, fill the route
        get<RoadBook> { CalvevelDownloadManager.getRoadBook(RoadBookRequest.Params(route, route.getRoadBookLinkUrl(true)!!), it) }
        // The road book request has filled in the elevation; a missing list fails on !! rather
        // than on the assertion.
        assertTrue(route.roadBookElevation!!.elevationHeightList!!.isNotEmpty())

        // The departure and arrival are given as search results, with the middle argument null
        // and, unlike the second test, no date.
        val itinerary = ItineraryFormDataHolder(
            SearchHolder(null, CalvevelLocation("from", "", from)), null, SearchHolder(null, CalvevelLocation("to", "", to)))
        var rows: List<BaseRoadBookWrapper> = emptyList()
        // Only the last list given to fillRoadBook is kept, and the detailed flag is ignored.
        RoadBookPresenter(object : RoadBookView {
            override fun fillRoadBook(items: List<BaseRoadBookWrapper>, detailedRoadBook: Boolean) {
                rows = items
            }
        }).onViewInitialized(itinerary, CalvevelMultiPathRouteHolder(route, 0, 0))

        // Rows are checked by position: the map overlay comes first, the header second and the
        // footer last, with the action rows in between.
        assertEquals(BaseRoadBookWrapper.ItemType.MAP_OVERLAY, rows.first().itemType)
        assertEquals(BaseRoadBookWrapper.ItemType.HEADER, rows[1].itemType)
        // Only the action rows are kept, so index 1 is the first row after the departure.
        val actions = rows.filterIsInstance<RoadBookActionWrapper>()
        assertTrue(actions.first().isDeparture)
        assertTrue(actions.last().isArrival)
        // between them, a row for the route's step: a touch opens the step-by-step page of its step, the page it names
        val step = actions[1].action.roadBookAction
        // The row's title and the label of the detailed action with the same step number should
        // read the same text.
        assertEquals(listOf("Suivre Route directe", "Suivre Route directe"),
            listOf(step.title?.text, route.detailedRoadBookActions.first { it.stepNumber == step.stepNumber }.label))
        assertEquals(BaseRoadBookWrapper.ItemType.FOOTER, rows.last().itemType)
    }

    @Test
    fun aDatedDepartureFromAnAddressNamesItAloneUnderTheDate() {
        val from = LatLng(48.8606, 2.3376)
        val to = LatLng(48.8049, 2.1204)
        val store = get<MultiPathRouteStore> { listener ->
            CalvevelDownloadManager.getMultiPathRoute(MultiPathParamsHolder.with(from, to).build()
                .buildGetMultiPathRequestParams(CalvevelMultiPathTransportMode("car", true, 0)))
                .subscribe({ listener.onRequestSuccess(it) }, { listener.onRequestFailure(it) })
        }
        val route = CalvevelMultiPathRoute("car", store.multiPathRouteList.first())
        // This is the same road book request as in the first test; the presenter needs it to have
        // filled the route.
        get<RoadBook> { CalvevelDownloadManager.getRoadBook(RoadBookRequest.Params(route, route.getRoadBookLinkUrl(true)!!), it) }
        // an address as a search result gives it: its label, no split lines
        val address = CalvevelLocation(coordinate = from, _type = CalvevelLocation.Type.LOCATION,
            address = CalvevelAddress(way = "1 rue de Rivoli", postalCode = "75001", town = "Paris", label = "1 rue de Rivoli 75001 Paris"))
        // The fourth argument, a date, is what makes this departure a dated one.
        val itinerary = ItineraryFormDataHolder(SearchHolder(null, address), null, SearchHolder(null, CalvevelLocation("to", "", to)), Date())
        var rows: List<BaseRoadBookWrapper> = emptyList()
        RoadBookPresenter(object : RoadBookView {
            override fun fillRoadBook(items: List<BaseRoadBookWrapper>, detailedRoadBook: Boolean) { rows = items }
        }).onViewInitialized(itinerary, CalvevelMultiPathRouteHolder(route, 0, 0))

        // The first action row is the departure, which is cast to SpecialAction for its subtitle;
        // a wrong type fails the cast.
        val departure = rows.filterIsInstance<RoadBookActionWrapper>().first().action as SpecialAction
        // The whole address label is expected as the subtitle, not its way, postal code and town
        // shown separately.
        assertEquals("1 rue de Rivoli 75001 Paris", departure.getSubTitle(RuntimeEnvironment.getApplication()))
    }
}
