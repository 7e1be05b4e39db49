/*
 * Exercises the default guidance overlay fragment inside a bare FragmentActivity, driven by the
 * activity-scoped NavigationGPSViewModel that it shares with the test. setUp enables GPS, places a
 * fix, forces speed display on, adds the fragment and starts guidance toward a point 1 km north,
 * waiting until navigationBegan is set. Tests then move the simulated location, stop the route
 * server or tap settings, and poll the views until the expected texts or visibilities appear.
 * tearDown stops guidance and restores the global speed default.
 */
package com.calvevel.mappygps.ui.fragment.overlay

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.navigation.ui.instruction.InstructionView
import com.calvevel.app.pages.card.PoiCardActionsTest.touch
import com.calvevel.mappygps.CalvevelGPSUtils
import com.calvevel.mappygps.R
import com.calvevel.mappygps.model.CalvevelEnvironment
import com.calvevel.mappygps.model.TransportMode
import com.calvevel.mappygps.model.Waypoint
import com.calvevel.mappygps.viewmodel.navigation.NavigationGPSViewModel
import com.calvevel.mappygps.viewmodel.navigation.model.TripProgress
import localserver.LocalServerRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalvevelGPSGUIDefaultFragmentTest {

    @get:Rule
    val localServer = LocalServerRule()
    private lateinit var activity: FragmentActivity
    private lateinit var navigation: NavigationGPSViewModel
    /**
     * This adds 2 000 ms per fix, so each fix carries a timestamp 2 s after the previous one.
     */
    private var clock = 0L

    @Before
    fun setUp() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        moveTo(48.8566, 2.3522)
        // This is global state on CalvevelGPSUtils, so setUp turns the speed display on here and
        // tearDown sets it back to false for the other tests.
        CalvevelGPSUtils.defaultValueSpeedShown = true
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The theme is applied before the fragment is added, so its views inflate with the app
        // theme.
        activity.setTheme(com.calvevel.calvevel_common_ui.R.style.cui_CalvevelTheme)
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, CalvevelGPSGUIDefaultFragment()).commitNow()
        // This is the same activity-scoped instance the fragment obtains from this activity, so
        // calls here drive what the fragment displays.
        navigation = ViewModelProvider(activity)[NavigationGPSViewModel::class.java]
        navigation.start(Waypoint(LatLng(48.8656, 2.3522), TransportMode.car(), "Louvre"))
        waitUntil { navigation.navigationBegan != null }
    }

    @After
    fun tearDown() {
        navigation.stop()
        shadowOf(Looper.getMainLooper()).idle()
        CalvevelGPSUtils.defaultValueSpeedShown = false
    }

    private fun moveTo(latitude: Double, longitude: Double, speed: Float = 0f) {
        clock += 2_000
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                this.latitude = latitude; this.longitude = longitude; accuracy = 5f; this.speed = speed
                time = System.currentTimeMillis() + clock
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() + clock * 1_000_000
            })
        // Because waitUntil is a do-while, a condition of true still sleeps 20 ms and drains the
        // main looper exactly once.
        waitUntil { true }
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // The loop body runs before the first check, and the final assertTrue re-evaluates the
        // condition after the 10 s limit.
        do {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        } while (!condition() && System.currentTimeMillis() < end)
        assertTrue(condition())
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun guidanceShowsNextInstructionRemainingTimeDistanceAndSpeed() {
        // The fix is halfway (about 500 m left) at 13.9 m/s, which is 50.04 km/h and so displays
        // as "50".
        moveTo(48.8611, 2.3522, speed = 13.9f)
        waitUntil { navigation.tripProgress.value is TripProgress.Route }

        val instruction = activity.findViewById<InstructionView>(R.id.instruction_view)
        assertEquals(View.VISIBLE, instruction.visibility)
        assertEquals("Arrivée à Louvre", instruction.upcomingPrimaryText.text.toString())
        assertEquals("500 m", instruction.upcomingDistanceText.text.toString())
        assertTrue(text(R.id.fragment_gps_header_eta_time_and_distance), text(R.id.fragment_gps_header_eta_time_and_distance).endsWith("500 m"))
        // The arrival time is checked only by its shape, one or two hour digits then two minute
        // digits, because it depends on the current clock.
        assertTrue(text(R.id.fragment_gps_header_eta_arrival).matches(Regex("\\d{1,2} h \\d{2}")))
        assertEquals("50", text(R.id.fragment_gps_speed))
    }

    @Test
    fun arrivingShowsTheArrivalScreen() {
        moveTo(48.8655, 2.3522)
        // The arrival label exists only once the arrival screen has been added, so the test polls
        // for the view rather than for a text.
        waitUntil { activity.findViewById<View>(R.id.label_arrival) != null }

        assertEquals(activity.getString(R.string.gps_good_day), text(R.id.label_arrival))
        assertEquals(activity.getString(R.string.gps_close), text(R.id.fragment_gps_close))
        // The settings button is hidden on the arrival screen.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fragment_gps_settings_image).visibility)
    }

    @Test
    fun aLongerNewRouteIsAnnouncedAsALaterArrival() {
        // 67 m before the arrival (5 s left of the 72 s route), then 4.5 km off: the new route (324 s) is 319 s longer
        // than what was left
        moveTo(48.8650, 2.3522)
        moveTo(48.8650, 2.4137)

        // 319 s later than before gives 5 whole minutes, the number expected in the formatted
        // alert title.
        val later = activity.getString(R.string.gps_notification_eta_increased, 5)
        waitUntil { activity.findViewById<TextView>(R.id.layout_gps_alert_title)?.text.toString() == later }
    }

    @Test
    fun aFailedNewRouteRequestShowsTheServiceError() {
        // With the server down, the re-route triggered by the off-route fix below cannot succeed.
        localServer.server.stop()
        moveTo(48.8611, 2.3622)

        waitUntil { text(R.id.layout_gps_alert_text) == activity.getString(R.string.gps_alert_service_error) }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.error_alert_view).visibility)
    }

    @Test
    fun aFasterRouteFoundTellsTheMinutesItSaves() {
        // guidance 5 km north, with the debug tools of a non-release build
        navigation.start(Waypoint(LatLng(48.9016, 2.3522), TransportMode.car(), "Saint-Denis"), CalvevelEnvironment.PROD, true)
        // This waits until the Saint-Denis route, longer than 300 s, has replaced the Louvre route
        // (about 72 s) from setUp.
        waitUntil { (navigation.directionRoute?.duration() ?: 0.0) > 300 }
        // the user turns traffic on in the guidance settings
        touch(activity.findViewById(R.id.fragment_gps_settings_image))
        touch(activity.findViewById(R.id.traffic))
        // the tools' faster route takes a second, the current one some minutes
        navigation.debugTools!!.simulateFasterRouteFound()

        // The saving is the current duration minus the faster route's 1 s, truncated to whole
        // minutes. For example, 330 s gives 329 / 60, which truncates to 5.
        val minutes = ((navigation.directionRoute!!.duration()!! - 1) / 60).toInt()
        val saving = activity.getString(R.string.gps_notification_faster_route_found_description, minutes)
        waitUntil { activity.findViewById<TextView>(R.id.layout_gps_alert_description)?.text.toString() == saving }
    }

    @Test
    fun withTrafficOnTheTimelineEndsWithItsFlag() {
        // the user turns traffic on in the guidance settings: the timeline of the trip shows under the arrival time
        touch(activity.findViewById(R.id.fragment_gps_settings_image))
        touch(activity.findViewById(R.id.traffic))

        val flag = activity.findViewById<ImageView>(R.id.timeline_container_end_icon)
        // The flag counts only when it is actually shown and has a drawable, not merely when it is
        // present in the layout.
        waitUntil { flag.isShown && flag.drawable != null }
    }
}
