package com.calvevel.app.common.miscellaneous

import android.view.MotionEvent
import android.view.View
import com.mapbox.android.gestures.AndroidGesturesManager
import com.mapbox.android.gestures.StandardGestureDetector
import com.calvevel.app.util.UiInteractionInterceptor

/**
 * Listener that detects any touch on the map overlays
 * Only simple tap is checked
 */
class MapOverlayTouchListener(private val mapTouchableView: View) {

    interface Listener {
        /**
         * Method called when any map overlay is touched
         * @param event: MotionEvent
         */
        fun onMapOverlayTouched(event: MotionEvent?)
    }

    /**
     * Listener for event
     */
    var listener: Listener? = null
        set(value) {
            field = value
            // Setting a listener installs the touch hook on the view, and setting null removes it,
            // so touches stop going through the gesture manager.
            updateTouchListener(value != null)
        }

    /**
     * Event filter for touch events
     */
    private val gesturesManager = AndroidGesturesManager(mapTouchableView.context)

    init {
        gesturesManager.setStandardGestureListener(object : StandardGestureDetector.StandardOnGestureListener {
            override fun onScroll(firstOldMotionEvent: MotionEvent?, nullableMotionEvent: MotionEvent?, distanceX: Float, distanceY: Float) = false
            override fun onShowPress(event: MotionEvent?) {}
            override fun onLongPress(event: MotionEvent?) {}
            override fun onFling(firstOldMotionEvent: MotionEvent?, nullableMotionEvent: MotionEvent?, velocityX: Float, velocityY: Float) = false
            override fun onDoubleTap(event: MotionEvent?) = false
            override fun onDoubleTapEvent(event: MotionEvent?) = false
            override fun onSingleTapUp(event: MotionEvent?) = false

            // A tap is confirmed only once the double-tap timeout passes with no second tap, so
            // double taps never reach the listener.
            override fun onSingleTapConfirmed(event: MotionEvent?) = handleTap(event)
            // Returning true claims the down event, so the rest of the gesture keeps reaching this
            // touch listener; without it no tap could be confirmed.
            override fun onDown(event: MotionEvent?) = true
        })
    }

    private fun updateTouchListener(enabled: Boolean) {
        mapTouchableView.setOnTouchListener(if (enabled) View.OnTouchListener { _, event -> gesturesManager.onTouchEvent(event) } else null)
    }

    /**
     * Handle the simple tap event and dispatch it to listener
     * @param event: MotionEvent tap
     * @return Boolean
     */
    private fun handleTap(event: MotionEvent?): Boolean {
        // When UI interaction is disabled, the listener is not called and the tap is reported as
        // not consumed.
        if (UiInteractionInterceptor.isUiInteractionEnabled()) {
            listener?.onMapOverlayTouched(event)
            return true
        }

        return false
    }
}
