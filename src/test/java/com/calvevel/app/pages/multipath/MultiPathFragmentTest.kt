package com.calvevel.app.pages.multipath

import android.os.SystemClock
import android.text.style.ImageSpan
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.AppStart
import com.calvevel.app.PlayServicesShadow
import com.calvevel.app.R
import com.calvevel.app.pages.card.PoiCardActionsTest.onScreen
import com.calvevel.app.pages.multipath.adapter.MultiPathRoutesAdapter
import com.calvevel.app.pages.multipath.holder.OrderType
import com.calvevel.app.pages.multipath.widget.components.CalvevelComponentsTextView
import com.calvevel.app.pages.multipath.wrapper.MultiPathRouteWrapper
import com.calvevel.webservices.resource.utils.json.route.Components
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import java.time.Duration

/**
 * The results page of a route link: every mode the server offers lists its routes and the selected one is drawn on
 * the map; the slider filters by mode and sorts all routes, and a tap on a row selects its route.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [PlayServicesShadow::class])
class MultiPathFragmentTest {

    @Test
    fun everyModeListsItsRoutesThatTheSliderFiltersAndSortsAndATapSelects() {
        val (activity, page) = RouteLink.openResults()
        // the header ends with "Départ maintenant / Options": no empty strip between it and the page below
        assertEquals(onScreen(activity.findViewById(R.id.search_header_itinerary_option_container)).bottom,
            onScreen(activity.findViewById(R.id.core_header_shadow)).top)
        val fragment = page.multiPathFragment
        val groups = fragment.getRecommendedRouteGroups()!!
        assertEquals(listOf("voiture", "tc", "velo", "pieton"), groups.map { it.multiPathTransportModeGroup.id })
        assertTrue(groups.all { it.hasAtLeastOneRoute })
        assertTrue(activity.locationsMapManager.hasDisplayedRoute())
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.multipath_recycler_view)
        assertEquals(listOf("car"), routeRows(list).map { it.routeHolder.transportMode })

        // The slider: sort, a separator, then one item a mode with its duration.
        tapSliderItem(list, 3)
        assertEquals(OrderType.GROUP, fragment.getListOrderType())
        assertEquals(listOf("tc"), routeRows(list).map { it.routeHolder.transportMode })
        assertEquals("tc", fragment.getSelectedRouteHolder()!!.transportMode)

        tapSliderItem(list, 0)
        assertEquals(OrderType.DURATION, fragment.getListOrderType())
        assertEquals(listOf("car", "tc", "bike", "walk"), routeRows(list).map { it.routeHolder.transportMode })

        val carRow = (0 until list.childCount).map { list.getChildAt(it) }
            .first { (list.getChildViewHolder(it).bindingAdapter as MultiPathRoutesAdapter).getItemAt(list.getChildAdapterPosition(it)) == routeRows(list)[0] }
        carRow.performClick()
        AppStart.runFor(Duration.ofSeconds(1))
        assertEquals("car", fragment.getSelectedRouteHolder()!!.transportMode)
        assertTrue(activity.locationsMapManager.hasDisplayedRoute())
    }

    @Test
    fun aRouteTitleWithAnIconColourWrittenShortAndAnExponentWithoutItsIconStillShows() {
        val (_, page) = RouteLink.openResults()
        val list = page.multiPathFragment.requireView().findViewById<RecyclerView>(R.id.multipath_recycler_view)
        val title = (0 until list.childCount).firstNotNullOf {
            list.getChildAt(it).findViewById<CalvevelComponentsTextView?>(R.id.multipath_route_title_components) }
        // a title as the server may write it: the mode's icon in a colour written short, its name, an exponent with no icon
        title.bindComponents(listOf(Components(type = Components.TYPE_PICTO, pictoId = "car", color = "#0A7"),
            Components(text = "Voiture", type = Components.TYPE_TEXT), Components(type = Components.TYPE_EXPONENT)))
        assertEquals("VOITURE", title.text.toString().trim())
        assertEquals(1, title.getSpans(ImageSpan::class.java).size)
    }

    private fun routeRows(list: RecyclerView) =
        (list.adapter as MultiPathRoutesAdapter).displayedList.filterIsInstance<MultiPathRouteWrapper>()

    /** A finger's tap on a slider item, which the slider reads from its touch events. */
    private fun tapSliderItem(list: RecyclerView, index: Int) {
        val slider = list.findViewById<RecyclerView>(R.id.multipath_mode_icons_recyclerview)
        val item = slider.getChildAt(index)
        val x = (item.left + item.right) / 2f
        val y = (item.top + item.bottom) / 2f
        val down = SystemClock.uptimeMillis()
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
        AppStart.runFor(Duration.ofSeconds(1))
    }
}
