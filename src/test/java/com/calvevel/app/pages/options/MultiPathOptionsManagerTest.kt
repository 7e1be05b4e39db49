package com.calvevel.app.pages.options

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.AppStart
import com.calvevel.app.PlayServicesShadow
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageManager
import com.calvevel.app.pages.multipath.RouteLink
import com.calvevel.app.pages.options.contents.favorites.BubbleAdapter
import com.calvevel.app.routes.RoutesDataHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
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
        val (activity, page) = RouteLink.openResults()
        val firstRoutes = RoutesDataHolder.allRouteGroups
        page.onOptionsClicked()
        AppStart.runFor(Duration.ofSeconds(2))
        assertEquals(CalvevelBasePageManager.PAGE.MULTIPATH_OPTIONS, activity.currentPage.page)

        val options = activity.supportFragmentManager.findFragmentByTag(MultiPathOptionsFragment::class.java.name)!!
        val bubbles = options.requireView().findViewById<RecyclerView>(R.id.fragment_multipath_options_content_favorites_list)
        val adapter = bubbles.adapter as BubbleAdapter
        val other = (0 until bubbles.childCount).first { !adapter.modes[it].selected }
        bubbles.getChildAt(other).performClick()
        options.requireView().findViewById<View>(R.id.multipath_options_validate).performClick()
        RouteLink.waitFor { activity.currentPage.page == CalvevelBasePageManager.PAGE.MULTIPATH
            && RoutesDataHolder.allRouteGroups !== firstRoutes && RoutesDataHolder.areAllRoutesLoaded }
        assertNotSame(firstRoutes, RoutesDataHolder.allRouteGroups)
    }
}
