/*
 * Turns flings on a view into four swipe callbacks. onTouch feeds each event to a GestureDetector
 * whose listener picks the dominant axis, checks distance and speed, and calls the matching
 * onSwipe method. Subclasses override those methods, and their return value becomes the result of
 * onFling.
 */
package com.calvevel.app.view.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {

    public final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new SwipeGestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Returns false unless overridden, which reports the swipe as not handled.
     */
    public boolean onSwipeRight() {
        return false;
    }

    public boolean onSwipeLeft() {
        return false;
    }

    public boolean onSwipeTop() {
        return false;
    }

    public boolean onSwipeBottom() {
        return false;
    }

    public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        public static final int swipeDistanceThreshold = 100;
        public static final int swipeVelocityThreshold = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event makes onTouch return true for it. The view then keeps
            // receiving the rest of the gesture, so a fling can be detected.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            float distanceY = event2.getY() - event1.getY();
            float distanceX = event2.getX() - event1.getX();
            // The larger displacement decides the axis. For example, dx -150 and dy 40 with
            // velocityX -800 is horizontal, passes both thresholds of 100, and calls onSwipeLeft.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                if (Math.abs(distanceX) > swipeDistanceThreshold && Math.abs(velocityX) > swipeVelocityThreshold) {
                    if (distanceX > 0) {
                        return onSwipeRight();
                    } else {
                        return onSwipeLeft();
                    }
                }
            } else {
                if (Math.abs(distanceY) > swipeDistanceThreshold && Math.abs(velocityY) > swipeVelocityThreshold) {
                    if (distanceY > 0) {
                        return onSwipeBottom();
                    } else {
                        return onSwipeTop();
                    }
                }
            }
            // A fling that misses either threshold on its dominant axis is reported as unhandled.
            return false;
        }

    }

}
