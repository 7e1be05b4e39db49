package com.calvevel.mappygps.viewmodel.connectivity

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.calvevel.mappygps.R
import com.calvevel.mappygps.ui.fragment.overlay.CalvevelGPSGUIDefaultFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The guidance's connection alert. One case a class: the map library's connectivity receiver is one a process and
 * keeps the context of the first application that asks for it.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectivityViewModelTest {

    @Test
    fun aLostConnectionIsShownAfterTheUserComesBackToTheGuidance() {
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = screen.get()
        activity.setTheme(com.calvevel.calvevel_common_ui.R.style.cui_CalvevelTheme)
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, CalvevelGPSGUIDefaultFragment()).commitNow()
        // the user leaves the app for a moment and comes back
        screen.pause().stop()
        screen.start().resume()
        // then the network goes
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))

        val end = System.currentTimeMillis() + 10_000
        val alert = { activity.findViewById<TextView>(R.id.layout_gps_alert_text)?.text.toString() }
        while (alert() != activity.getString(R.string.gps_alert_connection_error) && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(activity.getString(R.string.gps_alert_connection_error), alert())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.error_alert_view).visibility)
    }
}
