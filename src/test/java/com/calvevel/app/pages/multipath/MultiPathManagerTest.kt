package com.calvevel.app.pages.multipath

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.AppStart
import com.calvevel.app.CoreActivity
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageManager
import com.calvevel.app.pages.home.HomeSearchTest
import com.calvevel.app.pages.multipath.adapter.MultiPathRoutesAdapter
import com.calvevel.app.pages.multipath.manager.MultiPathManager
import com.calvevel.app.pages.multipath.wrapper.MultiPathObjectWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathRouteErrorWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathRouteWrapper
import com.calvevel.app.routes.RoutesDataHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import java.time.Duration

/**
 * The results page of a link between two named places: routes as long as the places lie apart, and to a place off
 * the road network, the page's no-route message; an arrival typed in the header and picked among several places
 * is routed to.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MultiPathManagerTest {

    @Test
    fun routesBetweenTwoNamedPlacesRunTheirDistance() {
        val list = results("Paris/Versailles") { it.any { row -> row is MultiPathRouteWrapper } }
        // each route titled by its mode's name in French
        assertTrue(HomeSearchTest.texts(list).contains("VOITURE"))
        val lengths = RoutesDataHolder.allRouteGroups!!.flatMap { it.providers }.flatMap { it.routes }
            .map { it.calvevelMultiPathRoute.routeLength }
        // 17.9 km apart as the crow flies
        assertTrue(lengths.isNotEmpty() && lengths.all { it in 18_000..25_000 })
    }

    @Test
    fun aPlaceOffTheRoadNetworkGetsTheNoRouteMessage() {
        val list = results("Paris/Reykjavik") { it.any { row -> row is MultiPathRouteErrorWrapper } }
        assertTrue(HomeSearchTest.texts(list).contains(list.context.getString(R.string.multipath_no_route_found)))
    }

    @Test
    fun anArrivalPickedAmongSeveralPlacesIsRoutedTo() {
        val list = results("Paris/Versailles") { it.any { row -> row is MultiPathRouteWrapper } }
        val activity = list.context as CoreActivity
        showWindow(activity)
        // the arrival field opens the search once the header has folded onto it
        HomeSearchTest.tap(activity.findViewById(R.id.itinerary_light_fragment_arrival_container))
        RouteLink.waitFor { activity.findViewById<EditText>(R.id.calvevel_search_layout_edit_text) != null }
        val field = activity.findViewById<EditText>(R.id.calvevel_search_layout_edit_text)
        val places = activity.findViewById<RecyclerView>(R.id.search_engine_suggestions)
        val row = { label: String -> (0 until places.childCount).map { places.getChildAt(it) }.firstOrNull { HomeSearchTest.texts(it).firstOrNull() == label } }
        // the user types, sees the suggestions for the text, then searches it
        field.setText("Pizzeria")
        RouteLink.waitFor { row("Pizzeria") != null }
        assertEquals("À : Pizzeria", activity.findViewById<TextView>(R.id.calvevel_search_layout_prefix).text.toString() + field.text)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // the server's three places, each at its own address: the user picks the second
        RouteLink.waitFor { row("Pizzeria 2") != null }
        HomeSearchTest.tap(row("Pizzeria 2"))
        val page = activity.currentPage as MultiPathManager
        RouteLink.waitFor {
            page.dataManager.mItineraryDataHolder.arrivalHolder?.calvevelLocation?.label == "Pizzeria 2" &&
                RoutesDataHolder.areAllRoutesLoaded
        }
        assertTrue(RoutesDataHolder.hasRoute())
    }

    @Test
    fun aStepFieldTappedTooSoonAfterAddingTheStepOpensOnTheNextTap() {
        val activity = results("Paris/Versailles") { it.any { row -> row is MultiPathRouteWrapper } }.context as CoreActivity
        showWindow(activity)
        AppStart.settle()
        // the user adds a step, then taps its field a moment after it shows: within 500 ms of the first tap, refused
        press(activity.findViewById(R.id.itinerary_light_fragment_step_visibility))
        AppStart.runFor(Duration.ofMillis(10))
        val step = activity.findViewById<View>(R.id.itinerary_light_fragment_step_container)
        Thread.sleep(150)
        press(step)
        AppStart.runFor(Duration.ofMillis(100))
        Thread.sleep(150)
        // the next tap, past the 500 ms, opens the step's search
        press(step)
        AppStart.runFor(Duration.ofSeconds(1))
        assertEquals("Par : ", activity.findViewById<TextView>(R.id.calvevel_search_layout_prefix)?.text.toString())
    }

    /** A finger's tap, with no wait before it. */
    private fun press(view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val down = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(down, down, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
        }
    }

    /**
     * Robolectric leaves the activity's window marked as not shown to the user (ViewRootImpl's app visibility), and a
     * layout transition, such as the route header's, runs only in a shown window: shows it as a device does.
     */
    private fun showWindow(activity: CoreActivity) {
        val root = activity.window.decorView.viewRootImpl
        root.javaClass.getMethod("dispatchAppVisibility", Boolean::class.javaPrimitiveType).invoke(root, true)
        AppStart.runFor(Duration.ofMillis(100))
    }

    /** The results page of the link, once its rows hold what [shown] waits for. */
    private fun results(places: String, shown: (List<MultiPathObjectWrapper>) -> Boolean): RecyclerView {
        val activity = AppStart.coreActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://fr.calvevel.com/itineraire#/recherche/$places")))
        val list = { (activity.currentPage as? MultiPathManager)?.multiPathFragment?.view?.findViewById<RecyclerView>(R.id.multipath_recycler_view) }
        RouteLink.waitFor { list()?.adapter?.let { shown((it as MultiPathRoutesAdapter).displayedList) } == true }
        AppStart.runFor(Duration.ofSeconds(1))
        return list()!!
    }
}
