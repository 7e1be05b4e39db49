package com.calvevel.app.gps

import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.calvevel.app.AppStart
import com.calvevel.app.PlayServicesShadow
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageManager
import com.calvevel.app.pages.card.PoiCardActionsTest.touch
import com.calvevel.app.pages.multipath.RouteLink
import com.calvevel.mappygps.viewmodel.navigation.NavigationGPSViewModel
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.mapbox.api.directions.v5.models.provider
import com.mapbox.geojson.utils.PolylineUtils
import com.mapbox.navigation.ui.instruction.InstructionView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowTextToSpeech
import java.time.Duration

/**
 * Guidance started from the route page: on a route link's results, pulled up over the map, a finger on the selected
 * car route's guidance button opens the GPS page, which begins guidance on that route's gps block.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [PlayServicesShadow::class, RouteGuidanceTest.FusedLocationShadow::class])
class RouteGuidanceTest {

    @Test
    fun theSelectedRoutesGuidanceButtonStartsGuidanceOnThatRoute() {
        val (activity, page) = RouteLink.openResults()
        assertEquals("car", page.multiPathFragment.getSelectedRouteHolder()!!.transportMode)
        // the user has meanwhile gone 67 km south-south-east of Versailles, where guidance starts from
        AppStart.locateAt(48.24, 2.45)
        // the user pulls the results up over the map and touches the selected route's guidance button
        touch(RouteLink.pullUpResults(page, R.id.multipath_guidance_button))
        val navigation = ViewModelProvider(activity)[NavigationGPSViewModel::class.java]
        RouteLink.waitFor { navigation.navigationBegan != null }

        assertTrue(activity.currentPage.isGPS)
        assertEquals("car", navigation.directionRoute!!.legs()!![0].provider())
        assertEquals(View.VISIBLE, activity.findViewById<View>(com.calvevel.mappygps.R.id.instruction_view).visibility)
        // the speed widget stands above the footer, not behind it
        val speed = activity.findViewById<View>(com.calvevel.mappygps.R.id.gps_speed_layout)
        val footer = activity.findViewById<View>(com.calvevel.mappygps.R.id.bottom_sheet_view)
        assertTrue(windowTop(speed) + speed.height <= windowTop(footer))
        // at the start of this long route northward, before the user moves, the banner shows its instruction
        AppStart.runFor(Duration.ofSeconds(1))
        val banner = activity.findViewById<InstructionView>(com.calvevel.mappygps.R.id.instruction_view)
        assertEquals("Arrivée à votre destination", banner.upcomingPrimaryText.text.toString())
        // with the device's voice ready, the user hears the arrival announced in French a hundred metres before it
        val voice = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        voice.onInitListener.onInit(TextToSpeech.SUCCESS)
        val (start, end) = PolylineUtils.decode(navigation.directionRoute!!.geometry()!!, 6)
        AppStart.locateAt(end.latitude() + (start.latitude() - end.latitude()) / 1000, end.longitude() + (start.longitude() - end.longitude()) / 1000)
        AppStart.runFor(Duration.ofSeconds(1))
        assertEquals("Arrivée à votre destination dans 100 mètres", voice.lastSpokenText)
        // a second later the user reaches the end point, as near the first step (its end) as the arrival step, and hears
        // that they have arrived
        AppStart.locateAt(end.latitude(), end.longitude())
        AppStart.runFor(Duration.ofSeconds(1))
        assertEquals("Vous êtes arrivé à votre destination", voice.lastSpokenText)
        // and the arrival panel comes down over the banner
        val panel = activity.findViewById<TextView>(com.calvevel.mappygps.R.id.label_arrival)
        assertTrue(panel?.text == "Vous êtes arrivé. Bonne journée !" && panel.isShown && panel.getGlobalVisibleRect(Rect()))
        // the trip is over: the speed leaves the screen
        RouteLink.waitFor { !speed.isShown }
        // and "Fermer" takes the user home
        touch(activity.findViewById(com.calvevel.mappygps.R.id.fragment_gps_close))
        RouteLink.waitFor { activity.currentPage.page == CalvevelBasePageManager.PAGE.HOME }
    }

    private fun windowTop(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1]

    /** Play services' fused provider knows where the device stands and follows it, as on a device that has them. */
    @Implements(FusedLocationProviderClient::class)
    class FusedLocationShadow {
        @Implementation
        fun getLastLocation(): Task<Location> = Tasks.forResult(RuntimeEnvironment.getApplication()
            .getSystemService(LocationManager::class.java).getLastKnownLocation(LocationManager.GPS_PROVIDER))

        @Implementation
        fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
            RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java).requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 0L, 0f, { callback.onLocationResult(LocationResult.create(listOf(it))) }, looper)
            return Tasks.forResult(null)
        }
    }
}
