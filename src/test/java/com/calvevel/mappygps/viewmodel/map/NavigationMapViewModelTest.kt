/*
 * Checks that the navigation map view model shows guidance on a real map fragment: the route line,
 * GPS tracking and redrawing after leaving the route. The test loads the map and its style, hands
 * the map to a NavigationMapViewModel, then starts a separately created NavigationGPSViewModel
 * toward a point 1 km north. Fixes are fed through the shadowed LocationManager, and the test
 * polls the style's GeoJSON sources for the first LineString, which stands for the route.
 */
package com.calvevel.mappygps.viewmodel.map

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.SavedStateHandle
import com.calvevel.location.CalvevelLocationServices
import com.calvevel.map.CalvevelMapFragment
import com.calvevel.map.MapControllerImpl
import com.calvevel.mappygps.model.TransportMode
import com.calvevel.mappygps.model.Waypoint
import com.calvevel.mappygps.viewmodel.navigation.NavigationGPSViewModel
import com.mapbox.geojson.LineString
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import localserver.LocalServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NavigationMapViewModelTest {

    @get:Rule
    val localServer = LocalServerRule()
    private var clock = 0L

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            // idleFor advances the main looper's clock by 10 ms, so delayed tasks such as map or
            // camera updates can run, whereas idle() would only run tasks already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    private fun moveTo(latitude: Double, longitude: Double) {
        clock += 2_000
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).apply {
            // The provider is enabled on every call, because the first call happens before any
            // activity or map exists.
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                this.latitude = latitude; this.longitude = longitude; accuracy = 5f
                time = System.currentTimeMillis() + clock; elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() + clock * 1_000_000
            })
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theMapShowsTheGuidedRouteFollowsTheUserAndRedrawsTheRouteOffRoute() {
        CalvevelLocationServices.initExternalLocationServices()
        moveTo(48.8566, 2.3522)
        val activity = Robolectric.setupActivity(FragmentActivity::class.java)
        val fragment = CalvevelMapFragment.newBuilder().build()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        var map: MapControllerImpl? = null
        fragment.getMapControllerAsync { map = it as MapControllerImpl }
        // The style loads asynchronously after the map controller arrives, and route sources can
        // only be read once it exists.
        waitUntil { map?.mapboxMap?.style != null }
        // The style in force each time: the guidance map may load another one meanwhile.
        fun routeOnMap() = map!!.mapboxMap.style?.sources?.filterIsInstance<GeoJsonSource>()
            ?.flatMap { it.querySourceFeatures(null) }?.mapNotNull { it.geometry() as? LineString }?.firstOrNull()

        val mapViewModel = NavigationMapViewModel(activity.application)
        mapViewModel.initMapController(fragment.mapView, map!!.mapboxMap, "", activity)
        val navigation = NavigationGPSViewModel(activity.application, SavedStateHandle())
        navigation.start(Waypoint(LatLng(48.8656, 2.3522), TransportMode.car(), "Louvre"))
        waitUntil { routeOnMap() != null }
        // The route line starts at the user's fix (48.8566) to within 1e-5°.
        assertEquals(48.8566, routeOnMap()!!.coordinates().first().latitude(), 1e-5)
        assertEquals(CameraMode.TRACKING_GPS, mapViewModel.cameraMode.value)

        moveTo(48.8611, 2.3522)
        // Tracking moves the camera target to the new fix's latitude to within 1e-4°.
        assertEquals(48.8611, map!!.mapboxMap.cameraPosition.target.latitude, 1e-4)

        moveTo(48.8611, 2.3622)
        // Once the fix is 0.01° east of the route, the redrawn line must start at the off-route
        // longitude 2.3622, showing the route was recomputed from there.
        waitUntil { routeOnMap()?.coordinates()?.first()?.longitude()?.let { Math.abs(it - 2.3622) < 1e-5 } == true }
        navigation.stop()
        // This drains the main looper after stop so the tasks it posted run before the test ends.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
