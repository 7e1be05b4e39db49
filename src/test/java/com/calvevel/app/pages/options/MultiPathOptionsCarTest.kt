package com.calvevel.app.pages.options

import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calvevel.app.AppStart
import com.calvevel.app.CoreActivity
import com.calvevel.app.PlayServicesShadow
import com.calvevel.app.R
import com.calvevel.app.pages.card.PoiCardActionsTest
import com.calvevel.app.pages.multipath.manager.MultiPathManager
import com.calvevel.app.pages.options.MultiPathOptionsManagerTest.Companion.openOptions
import com.calvevel.app.pages.options.MultiPathOptionsManagerTest.Companion.validateAndWaitForRoutes
import com.calvevel.app.pages.options.contents.MultiPathOptionsContentAdapter
import com.calvevel.utils.PreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * From the results page, the route options: the car's tab touched opens its page, and the tab of the page shown is
 * marked; a car (vehicle, fuel, consumption; the GPS settings a link away) and a walking speed, validated, are kept in
 * the preferences and bring the results page back, and the routes are asked again; the options page opened again
 * shows them.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [PlayServicesShadow::class])
class MultiPathOptionsCarTest {

    @Test
    fun aNewCarAndWalkingSpeedAreKeptAndAskTheRoutesAgain() {
        var options = openOptions()
        fun pager() = options.requireView().findViewById<ViewPager>(R.id.multipath_options_content)
        fun showPage(mode: String) {
            val pages = pager().adapter as MultiPathOptionsContentAdapter
            pager().currentItem = (1 until pages.count).first { pages.getItemAt(it).id == mode }
            AppStart.runFor(Duration.ofSeconds(1))
        }
        fun shown(row: Int) = (pager().adapter!!.instantiateItem(pager(), pager().currentItem) as Fragment).requireView().findViewById<View>(row)
        fun carShown() = listOf(R.id.multipath_options_my_vehicle, R.id.multipath_options_my_fuel, R.id.multipath_options_fuel_consumption)
            .map { shown(it).findViewById<TextView>(R.id.multipath_options_value_value).text.toString() }
        fun pick(row: Int) {
            shown(row).performClick()
            ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.dialog_chooser_list).performItemClick(null, 0, 0)
        }
        // The mode tabs sit side by side over the pages: a touch on one opens its page, and the chosen tab is marked.
        val slider = options.requireView().findViewById<RecyclerView>(R.id.multipath_options_slider)
        fun tab(label: String) = slider.children.firstOrNull { it.findViewById<TextView?>(R.id.item_multipath_route_mode_label)?.text == label }
        fun markedTabs() = slider.children.filter { tab -> tab.findViewById<View?>(R.id.item_multipath_route_mode_selector)
            ?.let { it.isShown && it.height > 0 && (it.background as? ColorDrawable)?.alpha == 255 } == true }
            .map { it.findViewById<TextView>(R.id.item_multipath_route_mode_label).text.toString() }.toList()
        PoiCardActionsTest.touch(tab("Voiture"))
        assertEquals("voiture" to listOf("Voiture"), (pager().adapter as MultiPathOptionsContentAdapter).getItemAt(pager().currentItem).id to markedTabs())
        // its GPS settings link opens them over the options, and their back returns
        shown(R.id.multipath_options_content_gps_link_container).performClick()
        AppStart.runFor(Duration.ofSeconds(1))
        options.parentFragmentManager.findFragmentByTag(MultiPathOptionsGPSFragment::class.java.name)!!.requireView()
            .findViewById<View>(R.id.multipath_options_gps_header_back_icon).performClick()
        AppStart.runFor(Duration.ofSeconds(1))
        pick(R.id.multipath_options_my_vehicle)
        pick(R.id.multipath_options_my_fuel)
        shown(R.id.multipath_options_fuel_consumption).performClick()
        AppStart.runFor(Duration.ofSeconds(1))
        val consumption = options.childFragmentManager.findFragmentByTag(ConsumptionDialogFragment::class.java.name)!!.requireView()
        consumption.findViewById<EditText>(R.id.dialog_text_editer_value).setText("5,2")
        consumption.findViewById<View>(R.id.dialog_text_editer_validate).performClick()
        val car = carShown()
        swipeLeft(pager())
        assertEquals(listOf("Vélo"), markedTabs())
        showPage("pieton")
        shown(R.id.multipath_options_speed_label_fast).performClick()
        AppStart.runFor(Duration.ofSeconds(1))
        val activity = options.requireActivity() as CoreActivity
        validateAndWaitForRoutes(options)

        val prefs = PreferencesHelper.getInstance(options.requireContext())
        assertEquals("city", prefs.getSelectedCarKey(null))
        assertEquals("petrol", prefs.getSelectedCarFuelKey(null))
        assertEquals(5.2, prefs.getSelectedCarConsumption(), 0.001)
        assertEquals("fast", prefs.getSelectedWalkSpeedKey(null))

        // Signed out, the page opened again shows what was saved.
        (activity.currentPage as MultiPathManager).onOptionsClicked()
        AppStart.runFor(Duration.ofSeconds(2))
        options = activity.supportFragmentManager.findFragmentByTag(MultiPathOptionsFragment::class.java.name)!!
        showPage("voiture")
        assertEquals(car, carShown())
        showPage("pieton")
        assertTrue(shown(R.id.multipath_options_speed_label_fast).isSelected)
    }

    /**
     * A finger's swipe from right to left across the pager, at its middle on the screen, once the pager has slid to its
     * page as a device's frames would draw it (they run its scroll; Robolectric draws none).
     */
    private fun swipeLeft(view: ViewPager) {
        repeat(60) { AppStart.runFor(Duration.ofMillis(16)); view.computeScroll() }
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val y = at[1] + view.height / 2f
        val down = SystemClock.uptimeMillis()
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + view.width * 0.9f, y, 0))
        for (i in 1..10) {
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20L, MotionEvent.ACTION_MOVE, at[0] + view.width * (0.9f - i * 0.07f), y, 0))
        }
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, at[0] + view.width * 0.2f, y, 0))
        AppStart.runFor(Duration.ofSeconds(1))
    }
}
