package com.calvevel.app.pages.accountsignup

import android.view.View
import com.calvevel.account.model.Favorite
import com.calvevel.app.AppStart
import com.calvevel.app.CoreActivityJobsTest
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageManager
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import java.time.Duration

/**
 * The account sign-up preparation prompt, as the home page's Live tab opens it for a user with no home and work yet:
 * validated with a mode and the home and work places that the favourite editor hands back, it keeps them for the
 * account to come, goes back home and opens the sign-in page.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PrepareAccountPreferencesManagerTest {

    @Test
    fun theChosenModeAndPlacesAreKeptForTheAccountToCome() {
        val activity = AppStart.coreActivity(null)
        AppStart.runFor(AppStart.FIRST_SCREEN)
        AppStart.skipOnboarding(activity)
        CoreActivityJobsTest.installBrowser(activity.application)
        activity.findViewById<View>(R.id.live_menu_no_home_work).performClick()
        AppStart.runFor(Duration.ofSeconds(2))
        assertEquals(CalvevelBasePageManager.PAGE.PREPARE_ACCOUNT_SIGNUP, activity.currentPage.page)

        val modes = activity.findViewById<TransportModesView>(R.id.prepare_account_preferences_transport_modes)
        (0 until modes.childCount).map { modes.getChildAt(it) }.first { (it.tag as TransportModeStoreJson).id == "bike" }.performClick()
        activity.onFavoriteChanged(Favorite("", null, null, "1 rue de Paris", false, Favorite.Type.HOME))
        activity.onFavoriteChanged(Favorite("", null, null, "2 avenue de Lyon", false, Favorite.Type.WORK))
        activity.findViewById<View>(R.id.prepare_account_preferences_validate).performClick()
        AppStart.runFor(Duration.ofSeconds(2))

        val account = AuthenticationServicesUglyWrapper.account.account!!
        assertEquals("bike", account.preferences.favoriteMode)
        assertEquals("2 avenue de Lyon", account.work!!.address)
        assertEquals(CalvevelBasePageManager.PAGE.HOME, activity.currentPage.page)
        assertNotNull(shadowOf(activity).nextStartedActivityForResult)
    }
}
