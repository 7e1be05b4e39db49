package com.calvevel.app.pages.poionroute

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.PlayServicesShadow
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageManager
import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu
import com.calvevel.app.map.MapData
import com.calvevel.app.pages.bubblemenu.content.BubbleMenuContentFragment
import com.calvevel.app.pages.bubblemenu.header.BubbleMenuHeaderFragment
import com.calvevel.app.pages.home.HomeSearchTest.tap
import com.calvevel.app.pages.home.HomeSearchTest.texts
import com.calvevel.app.pages.multipath.RouteLink
import com.calvevel.app.pages.multipath.RouteLink.waitFor
import com.calvevel.app.routes.RoutesDataHolder
import com.calvevel.services.requests.GetPOIsByJourneyRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast

/**
 * With routes on the results page, a category searched there runs along the selected route: its places lie on the
 * route's line, as markers on the map; so does one from the page's search engine, which hands on no route holder.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [PlayServicesShadow::class])
class PoiOnRouteTest {

    @Test
    fun aCategoryPickedInTheMenuAroundTheRouteShowsItsPlacesAlongTheRoute() {
        val (activity, page) = RouteLink.openResults()
        // as the results page's "around the route" search bar does
        page.searchPoiAroundClicked(false)
        waitFor { activity.supportFragmentManager.findFragmentByTag(BubbleMenuContentFragment::class.java.name)?.view != null }
        val header = activity.supportFragmentManager.findFragmentByTag(BubbleMenuHeaderFragment::class.java.name)!!.requireView()
        header.findViewById<TextView>(R.id.categories_menu_header_search).text = "Resta"
        val grid = activity.findViewById<RecyclerView>(R.id.categories_menu_list)
        waitFor { grid.childCount == 1 && texts(grid).contains("Restaurants") }

        tap(grid.getChildAt(0))
        // the places may reach the map over several answers: wait for more than one
        waitFor { activity.currentPage.page == CalvevelBasePageManager.PAGE.POI_ON_ROUTE && activity.locationsMapManager.markerManager.helpers.size > 1 }
        val route = GetPOIsByJourneyRequest.convertToPolyline(RoutesDataHolder.selectedRoute!!.calvevelMultiPathRoute)
        val places = activity.locationsMapManager.markerManager.helpers.map { it.location }
        assertTrue(places.all { it.rubricId == "restaurant" && it.coordinate in route })
        // each named after its category, as the menu names it
        assertTrue(places.all { it.label.startsWith("Restaurants ") })

        // back on the results page, a category from its search engine: the route is only in RoutesDataHolder
        activity.performBack()
        waitFor { activity.currentPage === page }
        val map = MapData(activity.mapFragment.zoom, activity.mapFragment.boundingBox)
        page.searchCategory(map, CalvevelCategoryMenu("Hôtels", CalvevelCategoryMenu.SearchType.RUBRIC, map, "hotel"))
        waitFor { activity.currentPage.page == CalvevelBasePageManager.PAGE.POI_ON_ROUTE
                && activity.locationsMapManager.markerManager.helpers.any { it.location.rubricId == "hotel" } }
        assertFalse((activity.currentPage as PoiOnRouteManager).isFirstSearch)
        assertEquals(0, ShadowToast.shownToastCount())
    }
}
