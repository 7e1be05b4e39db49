package com.calvevel.app.gps

import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.calvevel.app.AppStart
import com.mapbox.api.directions.v5.models.provider
import com.calvevel.mappygps.R
import com.calvevel.mappygps.viewmodel.navigation.NavigationGPSViewModel
import com.calvevel.preference.PreferencesHelper
import com.calvevel.preference.StringPrefs
import com.mapbox.navigation.ui.instruction.InstructionView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
/**
 * Guidance started as another app starts it: its GPS launch intent becomes a GPS link, the app computes the walking
 * route to the destination with the route service and starts guidance with the route's gps block, on the GPS page,
 * whose banner shows the first instruction before the user moves.
 */
class GuidanceStartTest {

    @Test
    fun theGpsLaunchIntentStartsGuidanceOnARouteComputedByTheRouteService() {
        // the app starts with the location granted and known, as the GPS launch intent comes from a located device
        AppStart.locateAt(48.8566, 2.3522)
        val launch = Intent("com.calvevel.app.gps")
            .putExtra("dest_latitude", 48.8656).putExtra("dest_longitude", 2.3522).putExtra("trans_mode", "walk")
        val activity = AppStart.coreActivity(launch)
        AppStart.runFor(AppStart.FIRST_SCREEN)
        val navigation = ViewModelProvider(activity)[NavigationGPSViewModel::class.java]
        val banner = { activity.findViewById<InstructionView?>(R.id.instruction_view)?.upcomingPrimaryText?.text?.toString().orEmpty() }
        val end = System.currentTimeMillis() + 20_000
        while ((navigation.navigationBegan == null || banner().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            AppStart.runFor(Duration.ofMillis(200))
        }

        assertTrue(activity.currentPage.isGPS)
        assertEquals(1.0, navigation.directionRoute!!.distance()!! / 1000, 0.01)
        assertEquals("walk", navigation.directionRoute!!.legs()!![0].provider())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.instruction_view).visibility)
        // the user, standing at the departure, is shown the first instruction; the destination has no name
        assertEquals("Arrivée à votre destination", banner())
    }

    @Test
    fun guidanceStartsWhenTheLegacyScreensStoredTheirPlatform() {
        AppStart.locateAt(48.8566, 2.3522)
        // the legacy screens keep their platform (LOCAL, PPROD too) in the setting that guidance reads
        PreferencesHelper.getInstance(AppStart.application()).set(StringPrefs.PLATFORM, "LOCAL")
        val launch = Intent("com.calvevel.app.gps")
            .putExtra("dest_latitude", 48.8656).putExtra("dest_longitude", 2.3522).putExtra("trans_mode", "walk")
        val activity = AppStart.coreActivity(launch)
        assertTrue(AppStart.runUntil { activity.currentPage.isGPS })
    }
}
