package com.calvevel.app.pages.options

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.AppStart
import com.calvevel.app.CoreActivity
import com.calvevel.app.PlayServicesShadow
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageManager
import com.calvevel.app.pages.multipath.RouteLink
import com.calvevel.app.pages.options.contents.favorites.BubbleAdapter
import com.calvevel.app.routes.RoutesDataHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import java.time.Duration

/**
 * From the results page, the route options: a new favourite mode, validated, brings the results page back and the
 * routes are asked again.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [PlayServicesShadow::class])
class MultiPathOptionsManagerTest {

    @Test
    fun aNewFavouriteModeAsksTheRoutesAgain() {
        val options = openOptions()
        val bubbles = options.requireView().findViewById<RecyclerView>(R.id.fragment_multipath_options_content_favorites_list)
        val adapter = bubbles.adapter as BubbleAdapter
        val other = (0 until bubbles.childCount).first { !adapter.modes[it].selected }
        bubbles.getChildAt(other).performClick()
        validateAndWaitForRoutes(options)
    }

    /**
     * The steps of the options tests. Each case has its own class, so its own process: the route link relies on the
     * location permission being asked, and static app state (the location manager's last fix, the routes) kept from
     * an earlier case of the process would have the link handled another way.
     */
    companion object {
        fun openOptions(): Fragment {
            val (activity, page) = RouteLink.openResults()
            page.onOptionsClicked()
            AppStart.runFor(Duration.ofSeconds(2))
            assertEquals(CalvevelBasePageManager.PAGE.MULTIPATH_OPTIONS, activity.currentPage.page)
            return activity.supportFragmentManager.findFragmentByTag(MultiPathOptionsFragment::class.java.name)!!
        }

        fun validateAndWaitForRoutes(options: Fragment) {
            val activity = options.requireActivity() as CoreActivity
            // A new favourite mode asks the transports again, other options only the routes: either way new providers.
            val firstProviders = RoutesDataHolder.allRouteGroups!!.flatMap { it.providers }
            options.requireView().findViewById<View>(R.id.multipath_options_validate).performClick()
            RouteLink.waitFor { activity.currentPage.page == CalvevelBasePageManager.PAGE.MULTIPATH && RoutesDataHolder.areAllRoutesLoaded
                && RoutesDataHolder.allRouteGroups!!.flatMap { it.providers }.let { it.isNotEmpty() && it.none { p -> firstProviders.any { p === it } } } }
        }
    }
}
