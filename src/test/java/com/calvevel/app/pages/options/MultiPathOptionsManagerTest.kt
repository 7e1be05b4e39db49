package com.calvevel.app.pages.options

import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.AppStart
import com.calvevel.app.CoreActivity
import com.calvevel.app.CoreActivityJobsTest
import com.calvevel.app.PlayServicesShadow
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageManager
import com.calvevel.app.pages.accountsignup.PrepareAccountPreferencesManagerTest.Companion.kept
import com.calvevel.app.pages.card.PoiCardActionsTest.touch
import com.calvevel.app.pages.multipath.RouteLink
import com.calvevel.app.routes.RoutesDataHolder
import com.calvevel.app.useraccount.AuthViewModel
import com.calvevel.app.useraccount.ui.WelcomeLoginFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import java.time.Duration

/**
 * From the results page, signed out, the route options: signed in from their tip, a new favourite mode touched is the
 * one marked and, validated, brings the results page back, the routes are asked again and the account keeps it.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [PlayServicesShadow::class])
class MultiPathOptionsManagerTest {

    @Test
    fun aNewFavouriteModeAsksTheRoutesAgain() {
        val options = openOptions()
        val activity = options.requireActivity() as CoreActivity
        val account = ViewModelProvider(activity)[AuthViewModel::class.java]
        // Signed in from the page's tip first, so that the account server keeps what Valider saves: its "Se connecter"
        // opens the sign-in dialog, whose "Se connecter" leads to the account server's page.
        // The link's location permission request, answered already, is not the sign-in page that the dialog launches.
        while (shadowOf(activity).nextStartedActivityForResult != null) continue
        CoreActivityJobsTest.installBrowser(activity.application)
        val tip = options.requireView().findViewById<View>(R.id.fragment_tips_login_login)
        touch(tip)
        val dialog = options.childFragmentManager.findFragmentByTag(WelcomeLoginFragment.DIALOG_TAG)!!.requireView()
        touch(dialog.findViewById(R.id.fragment_login_login))
        CoreActivityJobsTest.signInOnTheServerPage(activity, "Ada")
        // signed in, the dialog closes and the tip is gone
        assertTrue(AppStart.runUntil { account.isLoggedIn() && !dialog.isShown && !tip.isShown })
        val bubbles = options.requireView().findViewById<RecyclerView>(R.id.fragment_multipath_options_content_favorites_list)
        fun labels() = bubbles.children.map { it.findViewById<TextView>(R.id.bubble_item_label) }.toList()
        touch(labels().first { it.text == "Vélo" })
        // the chosen mode alone is marked: its label in the selected green
        val green = activity.getColor(R.color.green_selected_text)
        assertEquals(listOf("Vélo"), labels().filter { it.currentTextColor == green }.map { it.text.toString() })
        validateAndWaitForRoutes(options)
        assertEquals("velo", JSONObject(kept(account, "preferences")).optString("favoriteMode"))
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
