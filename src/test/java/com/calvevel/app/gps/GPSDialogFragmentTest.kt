/*
 * Shows the navigation-errors GPS dialog in a bare FragmentActivity and checks its title and
 * positive button against the route-failed strings. It then checks that clicking that button calls
 * the listener's positive callback exactly once. The listener is set before the fragment is shown,
 * and the main looper is idled so the dialog exists before its views are read.
 */
package com.calvevel.app.gps

import android.app.AlertDialog
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.calvevel.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GPSDialogFragmentTest {

    @Test
    fun theGuidanceErrorDialogOffersToRetry() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val clicks = mutableListOf<String>()
        val fragment = GPSDialogFragment.newInstance(GPSDialogFragment.NAVIGATION_GPS_ERRORS)
        fragment.listener = object : GPSDialogFragmentListener {
            override fun onPositiveButtonClick() { clicks += "retry" }
            override fun onNegativeButtonClick() { clicks += "cancel" }
        }
        fragment.show(activity.supportFragmentManager, GPSDialogFragment::class.java.name)
        // Idling the paused main looper runs the pending fragment transaction, and without it
        // fragment.dialog would still be null.
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = fragment.dialog as AlertDialog
        assertEquals(activity.getString(R.string.gps_route_failed_title),
            dialog.findViewById<TextView>(R.id.dialog_yes_no_title).text.toString())
        val retry = dialog.findViewById<Button>(R.id.dialog_yes_no_positive_button)
        assertEquals(activity.getString(R.string.gps_route_failed_retry), retry.text.toString())
        retry.performClick()
        // The list holds one "retry", so the negative callback never ran.
        assertEquals(listOf("retry"), clicks)
    }
}
