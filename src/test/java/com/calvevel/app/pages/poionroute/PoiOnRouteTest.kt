package com.calvevel.app.pages.poionroute

import android.widget.Button
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.CoreActivityStartTest.pressBack
import com.calvevel.app.PlayServicesShadow
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageManager
import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu
import com.calvevel.app.gps.RouteGuidanceTest
import com.calvevel.app.map.MapData
import com.calvevel.app.pages.bubblemenu.content.BubbleMenuContentFragment
import com.calvevel.app.pages.bubblemenu.header.BubbleMenuHeaderFragment
import com.calvevel.app.pages.card.PoiCardActionsTest.drag
import com.calvevel.app.pages.card.PoiCardActionsTest.touch
import com.calvevel.app.pages.home.HomeSearchTest.tap
import com.calvevel.app.pages.home.HomeSearchTest.texts
import com.calvevel.app.pages.multipath.RouteLink
import com.calvevel.app.pages.multipath.RouteLink.waitFor
import com.calvevel.app.routes.RoutesDataHolder
import com.calvevel.calvevel_common_ui.CalvevelDialogTest.backdrop
import com.calvevel.common.model.LatLng
import com.calvevel.mappygps.viewmodel.navigation.NavigationGPSViewModel
import com.calvevel.services.requests.GetPOIsByJourneyRequest
import com.mapbox.api.directions.v5.models.DirectionsModelsExtras
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.geojson.utils.PolylineUtils
import com.mapbox.navigation.base.trip.model.RouteProgress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * With routes on the results page, a category searched there runs along the selected route: its places lie on the
 * route's line, as markers on the map; so does one from the page's search engine, which hands on no route holder,
 * and one picked from "Lieux autour de l'itinéraire" while guided on that route, whose places lead to guidance.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [PlayServicesShadow::class, RouteGuidanceTest.FusedLocationShadow::class])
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
        pressBack(activity.window.decorView)
        waitFor { activity.currentPage === page }
        val map = MapData(activity.mapFragment.zoom, activity.mapFragment.boundingBox)
        page.searchCategory(map, CalvevelCategoryMenu("Hôtels", CalvevelCategoryMenu.SearchType.RUBRIC, map, "hotel"))
        waitFor { activity.currentPage.page == CalvevelBasePageManager.PAGE.POI_ON_ROUTE
                && activity.locationsMapManager.markerManager.helpers.any { it.location.rubricId == "hotel" } }
        assertFalse((activity.currentPage as PoiOnRouteManager).isFirstSearch)
        assertEquals(0, ShadowToast.shownToastCount())

        // back on the results page, the user pulls them up over the map and touches the car route's guidance button
        pressBack(activity.window.decorView)
        touch(RouteLink.pullUpResults(page, R.id.multipath_guidance_button))
        val navigation = ViewModelProvider(activity)[NavigationGPSViewModel::class.java]
        waitFor { navigation.navigationBegan != null }
        val guided = { LineString.fromPolyline(navigation.directionRoute!!.geometry()!!, 6).coordinates().map { LatLng(it.latitude(), it.longitude()) } }
        val line = guided()
        // "Lieux autour de l'itinéraire" opens the categories in the footer, which the user scrolls on screen
        touch(activity.findViewById(com.calvevel.mappygps.R.id.fragment_gps_custom_image))
        val favorites = activity.findViewById<RecyclerView>(R.id.favorites_list)
        val at = IntArray(2).also { favorites.getLocationInWindow(it) }
        drag(favorites.rootView, at[0] + favorites.width / 2f, at[1] - 10f, at[1] + favorites.height - favorites.rootView.height + 10f)
        touch((0 until favorites.childCount).map { favorites.getChildAt(it) }.first { texts(it).contains("Supermarchés") })
        waitFor { activity.currentPage.page == CalvevelBasePageManager.PAGE.POI_ON_ROUTE
                && activity.locationsMapManager.markerManager.helpers.any { it.location.rubricId == "supermarket" } }
        val supermarkets = activity.locationsMapManager.markerManager.helpers.map { it.location }
        assertTrue(supermarkets.all { it.label.startsWith("Supermarchés ") && it.coordinate in line })
        // a place's card asks to guide there: its "Confirmer" reads on its button, and a finger on it guides there
        touch(activity.findViewById<RecyclerView>(R.id.poi_horizontal_list).getChildAt(0))
        val confirm = ShadowDialog.getLatestDialog().findViewById<Button>(com.calvevel.calvevel_common_ui.R.id.dialog_yes_no_positive_button)
        assertEquals("Confirmer", confirm.text.toString())
        assertTrue(ColorUtils.calculateContrast(confirm.currentTextColor, backdrop(confirm)) >= 4.5)
        touch(confirm)
        waitFor { activity.currentPage.isGPS && guided().last() == supermarkets[0].coordinate }
    }

    @Test
    fun aGuidedRouteWithAStopIsDrawnAlongBothItsLegsAroundTheRoute() {
        // Paris to Saint-Cyr by Versailles as the GPS module gets it: one leg a stop, each segment's colour in its leg
        val line = listOf(Point.fromLngLat(2.3522, 48.8566), Point.fromLngLat(2.1204, 48.8049), Point.fromLngLat(2.0452, 48.8))
        fun leg(colour: String) = """{"distance":1,"duration":1,"steps":[],"annotation":{"polyline_color":["$colour"]}}"""
        val route = DirectionsModelsExtras.routeFromJson(
            """{"distance":2,"duration":2,"geometry":"${PolylineUtils.encode(line, 6)}","legs":[${leg("#0000FF")},${leg("#FF0000")}]}""")
        val data = GPSCategoryMenuHelper.prepareDataAsync(RuntimeEnvironment.getApplication(),
            RouteProgress(route, null, 0f, 0.0, 0.0, null, null, null)).blockingFirst()
        assertEquals(listOf(data.polyline.subList(0, 2), data.polyline.subList(1, 3)),
            data.polylineOptions.map { it.points.map { p -> LatLng(p.latitude, p.longitude) } })
    }
}
