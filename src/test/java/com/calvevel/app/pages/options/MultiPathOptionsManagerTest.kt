package com.calvevel.app.pages.options

import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.AppStart
import com.calvevel.app.PlayServicesShadow
import com.calvevel.app.CoreActivity
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageManager
import com.calvevel.app.pages.multipath.RouteLink
import com.calvevel.app.pages.options.contents.MultiPathOptionsContentAdapter
import com.calvevel.app.pages.options.contents.favorites.BubbleAdapter
import com.calvevel.app.routes.RoutesDataHolder
import com.calvevel.utils.PreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * From the results page, the route options: a new favourite mode, or a car (vehicle, fuel, consumption) and a walking
 * speed, validated, are kept and bring the results page back, and the routes are asked again.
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

    @Test
    fun aNewCarAndWalkingSpeedAreKeptAndAskTheRoutesAgain() {
        val options = openOptions()
        val pager = options.requireView().findViewById<ViewPager>(R.id.multipath_options_content)
        val pages = pager.adapter as MultiPathOptionsContentAdapter
        fun showPage(mode: String) {
            pager.currentItem = (1 until pages.count).first { pages.getItemAt(it).id == mode }
            AppStart.runFor(Duration.ofSeconds(1))
        }
        fun shown(row: Int) = (pages.instantiateItem(pager, pager.currentItem) as Fragment).requireView().findViewById<View>(row)
        fun pick(row: Int) {
            shown(row).performClick()
            ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.dialog_chooser_list).performItemClick(null, 0, 0)
        }
        showPage("voiture")
        pick(R.id.multipath_options_my_vehicle)
        pick(R.id.multipath_options_my_fuel)
        shown(R.id.multipath_options_fuel_consumption).performClick()
        AppStart.runFor(Duration.ofSeconds(1))
        val consumption = options.childFragmentManager.findFragmentByTag(ConsumptionDialogFragment::class.java.name)!!.requireView()
        consumption.findViewById<EditText>(R.id.dialog_text_editer_value).setText("5,2")
        consumption.findViewById<View>(R.id.dialog_text_editer_validate).performClick()
        showPage("pieton")
        shown(R.id.multipath_options_speed_label_fast).performClick()
        AppStart.runFor(Duration.ofSeconds(1))
        validateAndWaitForRoutes(options)

        val prefs = PreferencesHelper.getInstance(options.requireContext())
        assertEquals("city", prefs.getSelectedCarKey(null))
        assertEquals("petrol", prefs.getSelectedCarFuelKey(null))
        assertEquals(5.2, prefs.getSelectedCarConsumption(), 0.001)
        assertEquals("fast", prefs.getSelectedWalkSpeedKey(null))
    }

    private fun openOptions(): Fragment {
        val (activity, page) = RouteLink.openResults()
        page.onOptionsClicked()
        AppStart.runFor(Duration.ofSeconds(2))
        assertEquals(CalvevelBasePageManager.PAGE.MULTIPATH_OPTIONS, activity.currentPage.page)
        return activity.supportFragmentManager.findFragmentByTag(MultiPathOptionsFragment::class.java.name)!!
    }

    private fun validateAndWaitForRoutes(options: Fragment) {
        val activity = options.requireActivity() as CoreActivity
        // A new favourite mode asks the transports again, other options only the routes: either way new providers.
        val firstProviders = RoutesDataHolder.allRouteGroups!!.flatMap { it.providers }
        options.requireView().findViewById<View>(R.id.multipath_options_validate).performClick()
        RouteLink.waitFor { activity.currentPage.page == CalvevelBasePageManager.PAGE.MULTIPATH && RoutesDataHolder.areAllRoutesLoaded
            && RoutesDataHolder.allRouteGroups!!.flatMap { it.providers }.let { it.isNotEmpty() && it.none { p -> firstProviders.any { p === it } } } }
    }
}
