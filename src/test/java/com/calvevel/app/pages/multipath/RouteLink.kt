package com.calvevel.app.pages.multipath

import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.AppStart
import com.calvevel.app.CoreActivity
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageManager
import com.calvevel.app.pages.card.PoiCardActionsTest.drag
import com.calvevel.app.pages.multipath.manager.MultiPathManager
import com.calvevel.app.routes.RoutesDataHolder
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The route pages' way in: a link asking the way to a place, opened while the device, location allowed, stands in
 * Paris; the app starts on it and shows the results page once every mode has answered.
 */
object RouteLink {

    const val TO_VERSAILLES = "https://fr.calvevel.com/itineraire#/vers/Versailles"

    fun openResults(): Pair<CoreActivity, MultiPathManager> {
        // The holder is one for the process: a test before this one in the class leaves its routes loaded.
        RoutesDataHolder.clear()
        val controller = AppStart.coreActivityController(Intent(Intent.ACTION_VIEW, Uri.parse(TO_VERSAILLES)))
        val activity = controller.get()
        val locations = shadowOf(activity.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 48.8566
            longitude = 2.3522
            accuracy = 10f
            time = System.currentTimeMillis()
        })
        AppStart.runFor(AppStart.FIRST_SCREEN)
        // The link needs the location: the app asks for it (on a loaded machine later than the first screen), the
        // system's request covers the app, which goes on to the route page behind it; a moment later the user allows
        // it, and the app gets the answer and comes back to the front, as Android hands them.
        waitFor { shadowOf(activity).lastRequestedPermission != null }
        controller.pause()
        waitFor { activity.currentPage.page == CalvevelBasePageManager.PAGE.MULTIPATH }
        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        controller.resume()
        waitFor { RoutesDataHolder.areAllRoutesLoaded }
        assertEquals(CalvevelBasePageManager.PAGE.MULTIPATH, activity.currentPage.page)
        return activity to activity.currentPage as MultiPathManager
    }

    /** The user pulls the results up over the map: the first route's button with this id that shows, on screen. */
    fun pullUpResults(page: MultiPathManager, button: Int): View {
        waitFor { page.multiPathFragment?.view?.findViewById<RecyclerView>(R.id.multipath_recycler_view)?.childCount ?: 0 > 0 }
        val list = page.multiPathFragment.requireView().findViewById<RecyclerView>(R.id.multipath_recycler_view)
        val top = IntArray(2).also { list.getLocationInWindow(it) }
        drag(list.rootView, top[0] + list.width / 2f, top[1] + 10f, list.top - 10f)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View?>(button) }.first { it.visibility == View.VISIBLE }
    }

    /** Runs the main looper, while the local server answers on its own threads, until the condition holds. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 120_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            AppStart.runFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }
    }
}
