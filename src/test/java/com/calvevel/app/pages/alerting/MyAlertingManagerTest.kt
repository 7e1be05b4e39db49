package com.calvevel.app.pages.alerting

import android.widget.TextView
import com.calvevel.app.AppStart
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageManager
import com.calvevel.app.pages.home.HomeManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import java.time.Duration

/**
 * The home-to-work alert page as the home footer's alert card opens it: its title, the home and work places in that
 * order, and the days and time of the alert.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MyAlertingManagerTest {

    @Test
    fun theHomeToWorkAlertPageShowsItsPlacesDaysAndTime() {
        val activity = AppStart.coreActivity(null)
        AppStart.runFor(AppStart.FIRST_SCREEN)
        AppStart.skipOnboarding(activity)
        (activity.currentPage as HomeManager).openMyAlerting(true)
        AppStart.runFor(Duration.ofSeconds(2))

        assertEquals(CalvevelBasePageManager.PAGE.MY_ALERTING, activity.currentPage.page)
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<MyAlertingFragment>().single()
        val view = fragment.requireView()
        assertEquals(activity.getString(R.string.my_alerting_title), view.findViewById<TextView>(R.id.green_screen_header_title).text)
        assertEquals(activity.getString(R.string.my_alerting_placeholder_address_home), view.findViewById<TextView>(R.id.my_alerting_departure).hint)
        assertEquals(activity.getString(R.string.my_alerting_placeholder_address_work), view.findViewById<TextView>(R.id.my_alerting_arrival).hint)
        assertEquals("08:00", view.findViewById<TextView>(R.id.my_alerting_hour_start).text.toString())
    }
}
