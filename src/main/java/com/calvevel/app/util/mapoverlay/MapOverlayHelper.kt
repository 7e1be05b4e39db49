/*
 * Sits over a map in an overlay layout and decides whether touches on the map belong to the map or
 * to the surrounding coordinator layout. Outside fullscreen, map gestures are disabled and each
 * map touch goes to a gesture detector: vertical scrolls are forwarded to the coordinator layout
 * shifted by mapHeight, while taps, double taps and pinches request fullscreen through the
 * listener. setFullScreen switches between the two modes, and release detaches the touch listener.
 */
package com.calvevel.app.util.mapoverlay

import android.view.MotionEvent
import android.view.View

import com.mapbox.android.gestures.AndroidGesturesManager
import com.mapbox.android.gestures.StandardGestureDetector
import com.mapbox.android.gestures.StandardScaleGestureDetector
import com.calvevel.app.map.MapFragment

import kotlin.math.abs

class MapOverlayHelper(
        private val coordinatorLayout: View,
        private val mapFragment: MapFragment,
        var mapHeight: Float,
        private val listener: MapOverlayGestureListener,
        val fullscreen: Boolean
) {

    /**
     * Created by setupGestures each time interaction is enabled; the touch listener only reads it
     * outside fullscreen, where it has been set.
     */
    private lateinit var gesturesManager: AndroidGesturesManager

    private var scrolling: Boolean = false
    var pendingTouchEvent: MotionEvent? = null
    var isClickOverride: Boolean = false

    /**
     * Current mode, changed by setFullScreen and enterFullScreen; the constructor's fullscreen
     * value is only the starting mode.
     */
    private var fullScreen: Boolean = false

    init {
        setFullScreen(fullscreen)
        mapFragment.setOnMapTouchListener { _, event ->
            if (!fullScreen) {
                gesturesManager.onTouchEvent(event)
                // The detector reports no scroll for the finger lift, so a captured scroll's up
                // event is forwarded here to end it in the coordinator layout.
                if (event.action == MotionEvent.ACTION_UP && scrolling) {
                    forwardTouchEvent(event)
                } else {
                    return@setOnMapTouchListener false
                }
            } else if (pendingTouchEvent == null) {
                return@setOnMapTouchListener false
            }
            true
        }
    }

    private fun enterFullScreen() {
        // Only the flag changes here; map gestures stay disabled until setFullScreen is called.
        fullScreen = true

        // Forward the pending touch event to the map manually.
        pendingTouchEvent?.let {
            mapFragment.dispatchTouchEventOnUI(it)
        }

        listener.onFullScreenRequested()
    }

    fun setFullScreen(fullScreen: Boolean) {
        this.fullScreen = fullScreen
        updateInteractionState(!fullScreen)
    }

    fun release() {
        updateInteractionState(false)
        mapFragment.setOnMapTouchListener(null)
    }

    private fun updateInteractionState(enabled: Boolean) {
        pendingTouchEvent = null
        // Map gestures run exactly when the overlay is disabled: in fullscreen or after release.
        mapFragment.setMapGesturesEnabled(!enabled)
        if (enabled) {
            setupGestures()
        }
        coordinatorLayout.isEnabled = enabled
    }

    private fun setupGestures() {
        gesturesManager = AndroidGesturesManager(coordinatorLayout.context)
        gesturesManager.setStandardScaleGestureListener(object : StandardScaleGestureDetector.SimpleStandardOnScaleGestureListener() {
            override fun onScaleBegin(detector: StandardScaleGestureDetector): Boolean {
                enterFullScreen()
                return true
            }
        })
        gesturesManager.setStandardGestureListener(object : StandardGestureDetector.StandardOnGestureListener {
            override fun onDown(e: MotionEvent?): Boolean {
                scrolling = false
                // Each gesture starts uncaptured and drops any tap stored by a previous one.
                pendingTouchEvent = null
                return false
            }

            override fun onShowPress(e: MotionEvent?) {
            }

            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                return false
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                val event = e2 ?: return false
                // A vertical distance threshold distinguishes vertical from horizontal
                // scrolling.
                //
                // Once an event has been "captured", all following events of this
                // scrolling action are forwarded to the coordinator layout.
                if (scrolling || abs(distanceY) > MIN_SCROLL_OFFSET) {
                    // For example, with a threshold of 20, a move with distanceY 25 captures the
                    // scroll, after which a move of 5 is still forwarded.
                    scrolling = true
                    forwardTouchEvent(event)
                }
                return false
            }

            override fun onLongPress(e: MotionEvent?) {
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                return false
            }

            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                pendingTouchEvent = e
                // With isClickOverride set, the tap is only stored and the map stays out of
                // fullscreen.
                if (!isClickOverride) {
                    enterFullScreen()
                }
                return true
            }

            override fun onDoubleTap(e: MotionEvent?): Boolean {
                pendingTouchEvent = e
                enterFullScreen()
                return true
            }

            override fun onDoubleTapEvent(e: MotionEvent?): Boolean {
                return false
            }
        })
    }

    /**
     * Forwards the event, shifted down by the map height, to the coordinator layout.
     */
    private fun forwardTouchEvent(event: MotionEvent) {
        val adjustedEvent = MotionEvent.obtain(event)
        // A touch at y 50 with mapHeight 300 reaches the coordinator layout at y 350; only the
        // copy is shifted and recycled.
        adjustedEvent.offsetLocation(0.0f, mapHeight)
        coordinatorLayout.dispatchTouchEvent(adjustedEvent)
        adjustedEvent.recycle()
    }

    interface MapOverlayGestureListener {
        fun onFullScreenRequested()
    }

    companion object {
        const val MIN_SCROLL_OFFSET = 20
    }
}
