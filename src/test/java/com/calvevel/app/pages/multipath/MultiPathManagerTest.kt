package com.calvevel.app.pages.multipath

import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.AppStart
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageManager
import com.calvevel.app.pages.home.HomeSearchTest
import com.calvevel.app.pages.multipath.adapter.MultiPathRoutesAdapter
import com.calvevel.app.pages.multipath.manager.MultiPathManager
import com.calvevel.app.pages.multipath.wrapper.MultiPathObjectWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathRouteErrorWrapper
import com.calvevel.app.pages.multipath.wrapper.MultiPathRouteWrapper
import com.calvevel.app.routes.RoutesDataHolder
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import java.time.Duration

/**
 * The results page of a link between two named places: routes as long as the places lie apart, and to a place off
 * the road network, the page's no-route message.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MultiPathManagerTest {

    @Test
    fun routesBetweenTwoNamedPlacesRunTheirDistance() {
        results("Paris/Versailles") { it.any { row -> row is MultiPathRouteWrapper } }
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

    /** The results page of the link, once its rows hold what [shown] waits for. */
    private fun results(places: String, shown: (List<MultiPathObjectWrapper>) -> Boolean): RecyclerView {
        val activity = AppStart.coreActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://fr.calvevel.com/itineraire#/recherche/$places")))
        val list = { (activity.currentPage as? MultiPathManager)?.multiPathFragment?.view?.findViewById<RecyclerView>(R.id.multipath_recycler_view) }
        RouteLink.waitFor { list()?.adapter?.let { shown((it as MultiPathRoutesAdapter).displayedList) } == true }
        AppStart.runFor(Duration.ofSeconds(1))
        return list()!!
    }
}
