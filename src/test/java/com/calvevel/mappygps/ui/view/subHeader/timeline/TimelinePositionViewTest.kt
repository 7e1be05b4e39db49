/*
 * Tests the timeline position marker in a laid-out RelativeLayout. These tests check that setting
 * its icon ends in a drawn and invalidated view, including when the icon was first set before
 * attachment, and that marginStartLocation moves the view once layout has run.
 */
package com.calvevel.mappygps.ui.view.subHeader.timeline

import android.app.Activity
import android.graphics.Canvas
import android.os.Looper
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.RelativeLayout
import com.calvevel.app.AppStart
import com.calvevel.mappygps.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The guidance timeline's position marker, as TimelineContainer sets it on each trip progress. */
@RunWith(RobolectricTestRunner::class)
class TimelinePositionViewTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val view = TimelinePositionView(activity)

    private fun show() {
        // In a RelativeLayout, as in TimelineContainer.
        activity.setContentView(RelativeLayout(activity).apply { addView(view, MATCH_PARENT, MATCH_PARENT) })
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits for the icon, loaded off the main thread, and tells whether the view draws it. */
    private fun drawsIcon() = AppStart.runUntil { shadowOf(Canvas().also { view.draw(it) }).description.isNotEmpty() }

    @Test
    fun theLoadedIconRedrawsTheView() {
        show()
        // The flag is cleared after attaching, so wasInvalidated afterwards reflects only what
        // happened after setCurrentLocationIcon.
        shadowOf(view).clearWasInvalidated()
        view.setCurrentLocationIcon(R.drawable.eta_position_drawable)

        assertTrue(drawsIcon())
        assertTrue(shadowOf(view).wasInvalidated())
    }

    @Test
    fun anIconSetBeforeAttachLoadsWhenSetAgainAfter() {
        // The first call happens while the view is still detached. The test expects only the call
        // made after attaching to produce the drawn icon.
        view.setCurrentLocationIcon(R.drawable.eta_position_drawable)
        show()
        view.setCurrentLocationIcon(R.drawable.eta_position_drawable)

        assertTrue(drawsIcon())
    }

    @Test
    fun theStartMarginMovesTheLaidOutView() {
        show()
        view.marginStartLocation = 40
        // The new margin takes effect only after the looper runs the layout pass it requested,
        // which moves the left edge to 40.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(40, view.left)
    }
}
