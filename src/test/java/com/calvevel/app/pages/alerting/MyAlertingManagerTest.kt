package com.calvevel.app.pages.alerting

import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.calvevel.account.model.Favorite
import com.calvevel.app.AppStart
import com.calvevel.app.CoreActivityJobsTest
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageManager
import com.calvevel.app.pages.home.HomeSearchTest
import com.calvevel.app.pages.home.footer.HomeTabsFooterTest
import com.calvevel.app.useraccount.AuthViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import java.time.Duration

/**
 * The home-to-work alert page as the drawer opens it: its title, the home and work places in that order, and the
 * days and time of the alert; its Validate keeps the alert on the account server.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MyAlertingManagerTest {

    @Test
    fun theHomeToWorkAlertPageShowsItsPlacesDaysAndTimeAndValidateSavesIt() {
        val activity = CoreActivityJobsTest.signedIn("Dan")
        val account = ViewModelProvider(activity)[AuthViewModel::class.java]
        HomeTabsFooterTest.value(account.createFavorite(Favorite("", null, "Home", "1 rue A, Lyon", true, Favorite.Type.HOME)))
        HomeTabsFooterTest.value(account.createFavorite(Favorite("", null, "Office", "2 rue B, Lyon", true, Favorite.Type.WORK)))
        activity.openMenu()
        HomeSearchTest.tap(activity.findViewById(R.id.fragment_lateral_logged_alerting_home_to_work))
        AppStart.runFor(Duration.ofSeconds(2))

        assertEquals(CalvevelBasePageManager.PAGE.MY_ALERTING, activity.currentPage.page)
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<MyAlertingFragment>().single()
        val view = fragment.requireView()
        assertEquals(activity.getString(R.string.my_alerting_title), view.findViewById<TextView>(R.id.green_screen_header_title).text)
        assertEquals(activity.getString(R.string.my_alerting_placeholder_address_home), view.findViewById<TextView>(R.id.my_alerting_departure).hint)
        assertEquals(activity.getString(R.string.my_alerting_placeholder_address_work), view.findViewById<TextView>(R.id.my_alerting_arrival).hint)
        assertEquals("08:00", view.findViewById<TextView>(R.id.my_alerting_hour_start).text.toString())
        // at the phone's width, each day's box reads its label whole, on one line: its room holds the label at half
        // an em a letter at least (the host's legacy graphics measure any letter 1 px wide)
        val days = view.findViewById<CheckBox>(R.id.my_alerting_monday).parent as ViewGroup
        for (i in 0 until days.childCount) {
            val day = days.getChildAt(i) as CheckBox
            assertTrue(day.text.toString(), day.isShown && day.layout.lineCount == 1 && maxOf(day.layout.getLineWidth(0),
                    day.length() * day.textSize / 2) <= day.width - day.totalPaddingLeft - day.totalPaddingRight)
        }

        HomeSearchTest.tap(view.findViewById(R.id.green_screen_header_validate))
        assertTrue(AppStart.runUntil { HomeTabsFooterTest.value(account.fetchAlerts()).size == 1 })
    }
}
