package com.calvevel.app.pages.accountsignup

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.ViewModelProvider
import com.calvevel.account.model.Favorite
import com.calvevel.app.AppStart
import com.calvevel.app.CoreActivityJobsTest
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageManager
import com.calvevel.app.pages.card.PoiCardActionsTest.touch
import com.calvevel.app.useraccount.AuthViewModel
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import localserver.AccountHandler
import org.json.JSONArray
import org.json.JSONObject

/**
 * The account sign-up preparation prompt, as the home page's Live tab opens it for a user with no home and work yet:
 * validated with the bike, its alerts and the home and work places that the favourite editor hands back, it keeps them
 * for the account to come, goes back home and opens the sign-in page; once signed in, the account server has them.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PrepareAccountPreferencesManagerTest {

    @Test
    fun theChosenModePlacesAndAlertsAreSentToTheAccountAtSignIn() {
        val activity = AppStart.coreActivity(null)
        AppStart.runFor(AppStart.FIRST_SCREEN)
        AppStart.skipOnboarding(activity)
        CoreActivityJobsTest.installBrowser(activity.application)
        activity.findViewById<View>(R.id.live_menu_no_home_work).performClick()
        AppStart.runFor(Duration.ofSeconds(2))
        assertEquals(CalvevelBasePageManager.PAGE.PREPARE_ACCOUNT_SIGNUP, activity.currentPage.page)

        val modes = activity.findViewById<TransportModesView>(R.id.prepare_account_preferences_transport_modes)
        fun rows() = (0 until modes.childCount).map { modes.getChildAt(it) }
        fun bike() = rows().first { (it.tag as TransportModeStoreJson).id == "velo" }
        // each mode by its name in French, in the same order at each start
        assertEquals(listOf("Voiture", "Transports en commun", "Vélo", "À pied"),
            rows().map { it.findViewById<TextView>(R.id.item_multipath_route_mode_label).text.toString() })
        touch(bike())
        // the chosen mode's name reads on the white page (at least 4.5:1)
        val chosen = bike().findViewById<TextView>(R.id.item_multipath_route_mode_label)
        assertTrue(chosen.isSelected && ColorUtils.calculateContrast(chosen.currentTextColor, Color.WHITE) >= 4.5)
        // by bike, the home-to-work and work-to-home alerts are offered
        activity.findViewById<View>(R.id.prepare_account_preferences_alerting_switch).performClick()
        activity.onFavoriteChanged(Favorite("", null, null, "1 rue de Paris", false, Favorite.Type.HOME))
        activity.onFavoriteChanged(Favorite("", null, null, "2 avenue de Lyon", false, Favorite.Type.WORK))
        activity.findViewById<View>(R.id.prepare_account_preferences_validate).performClick()
        AppStart.runFor(Duration.ofSeconds(2))

        val account = AuthenticationServicesUglyWrapper.account.account!!
        assertEquals("velo", account.preferences.favoriteMode)
        assertEquals("2 avenue de Lyon", account.work!!.address)
        assertEquals(CalvevelBasePageManager.PAGE.HOME, activity.currentPage.page)

        CoreActivityJobsTest.signInOnTheServerPage(activity, "Prudence")
        val authViewModel = ViewModelProvider(activity)[AuthViewModel::class.java]
        fun kept(resource: String) = kept(authViewModel, resource)
        assertTrue(AppStart.runUntil { authViewModel.isLoggedIn() && JSONObject(kept("preferences")).optString("favoriteMode") == "velo" })
        assertTrue(AppStart.runUntil { JSONArray(kept("alerting")).length() == 2 })
        val alerts = JSONArray(kept("alerting")).let { list -> (0 until list.length()).map { list.getJSONObject(it) } }
        assertEquals(listOf("08:00", "18:00"), alerts.map { it.getJSONObject("times").getString("hour") }.sorted())
        assertEquals(listOf("velo", "velo"), alerts.map { it.getString("transportMode") })
    }

    companion object {
        /** What the account server keeps for the signed-in user under the resource ("preferences", "alerting"). */
        fun kept(account: AuthViewModel, resource: String) = (URL(AccountHandler.baseUrl() + "api/v2/user/" + resource).openConnection() as HttpURLConnection)
            .apply { setRequestProperty("Authorization", "Bearer " + account.accessToken) }.inputStream.reader().readText()
    }
}
