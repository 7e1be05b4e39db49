/*
 * Builds a plain activity, makes a SpeedLayout its whole content and lets the main looper run so
 * the chooser is laid out, then sets the fast speed and compares the horizontal centres in the
 * window of the fast bubble and of the selected bubble.
 */
package com.calvevel.app.pages.options.contents.speed

import android.app.Activity
import android.view.View
import com.calvevel.app.AppStart
import com.calvevel.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.Duration

/** The speed chooser once shown: a speed set on it moves the selected bubble over that speed's bubble. */
@RunWith(RobolectricTestRunner::class)
class SpeedLayoutTest {

    @Test
    fun aSpeedSetOnAShownChooserMovesTheBubbleToIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val speed = SpeedLayout(activity)
        activity.setContentView(speed)
        // The first run lets the layout pass finish, so the bubbles have positions and widths
        // before a speed is set.
        AppStart.runFor(Duration.ofSeconds(1))
        speed.setSelectedSpeed(SpeedLayout.FAST_INDEX)
        AppStart.runFor(Duration.ofSeconds(1))
        // The centre on x is the left edge in window coordinates plus half the width, in integer
        // pixels for both bubbles alike.
        fun centre(id: Int) = speed.findViewById<View>(id).let { IntArray(2).apply { it.getLocationInWindow(this) }[0] + it.width / 2 }
        assertEquals(centre(R.id.multipath_options_speed_bubble_fast), centre(R.id.multipath_options_speed_bubble_selected))
    }
}
