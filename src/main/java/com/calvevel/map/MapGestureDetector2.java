/*
 * Adds two-finger pinch and pan on top of MapGestureDetector. Pointer-down, pointer-up, cancel and
 * move events are handled here first, and then every event still goes to the base class, which
 * ignores moves and releases in the new gesture mode. In that mode each move compares the current
 * two-pointer event with a kept copy of the previous one. The ratio of the finger spans goes to
 * onScale, and the movement of their midpoint goes to onScroll. When one of two fingers lifts, the
 * remaining finger carries on as a normal scroll.
 */
package com.calvevel.map;

import android.content.Context;
import android.os.Handler;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;

class MapGestureDetector2 extends MapGestureDetector {
    private static final String MAPGESTUREDETECTOR2_TAG = "MAPGESTUREDETECTOR2_TAG";

    /**
     * Pinch mode. The base class has no case for it, so it leaves these moves and releases alone.
     */
    static final int TOUCH_MODE_GESTURE = 5;

    public MapGestureDetector2(Context applicationContext, OnCalvevelGestureListener listener) {
        super(applicationContext, listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_UP:
                if (mTouchMode == TOUCH_MODE_GESTURE) {
                    if (ev.getPointerCount() == 2) {
                        // Copy over to the other pointer before we reset.
                        int pointerIndex = ((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 0) ?  1 : 0;
                        // The base scroll continues from the remaining finger's position, so the
                        // map does not jump to the old midpoint.
                        mLastMotionX = ev.getX(pointerIndex);
                        mLastMotionY = ev.getY(pointerIndex);

                        // We do not have to set these deltas *technically*.
                        mLastDeltaMotionX =
                            mLastDeltaMotionY = 0;

                        setContext(ev);
                        // Both kept copies are released here, and the next pointer-down obtains
                        // fresh ones.
                        reset();
                    }

                    // With three or more fingers the kept copies stay, but the mode still drops to
                    // scroll.
                    mTouchMode = TOUCH_MODE_SCROLL;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Cancel everything we have before.
                reset();
                // The previous event must exist before setContext, which reads its pointer count.
                // On this first call the previous and current events are the same, so the starting
                // focus is the midpoint of the two fingers.
                mPrevEvent = MotionEvent.obtain( ev );

                setContext(ev);
                mLastMotionX = mFocusX;
                mLastMotionY = mFocusY;

                final Handler handler = mGestureHandler;
                // A second finger rules out a tap or a long press.
                handler.removeMessages(TAP);
                handler.removeMessages(LONG_PRESS);

                // Register event to enter in Gesture mode.
                mTouchMode = TOUCH_MODE_GESTURE;
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                // A cancelled pinch ends as a scroll does, so the base class reports the idle state.
                if (mTouchMode == TOUCH_MODE_GESTURE) {
                    mTouchMode = TOUCH_MODE_SCROLL;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == TOUCH_MODE_GESTURE) {
                    // Scale
                    setContext(ev);
                    // Example: spans of 100 and then 110 pixels give a scale of 1.1. A ratio of 2
                    // or more in a single move is not passed on.
                    final float scale = getScaleFactor();
                    if (scale < 2) {
                        mListener.onScale(scale, mFocusX, mFocusY);
                    }
                    // The current event becomes the previous one, so each scale is relative to the
                    // last move, not to the start of the pinch.
                    mPrevEvent.recycle();
                    mPrevEvent = MotionEvent.obtain(ev);

                    // Scroll
                    final float deltaX = mLastMotionX - mFocusX;
                    final float deltaY = mLastMotionY - mFocusY;
                    if (Math.abs(deltaX) >= 1.0F || Math.abs(deltaY) >= 1.0F) {
                        mListener.onScroll(deltaX, deltaY);
                        mLastMotionX = mFocusX;
                        mLastMotionY = mFocusY;
                        mLastDeltaMotionX = deltaX;
                        mLastDeltaMotionY = deltaY;
                    }

                }
        }

        // The base class still sees every event, so its down, up and cancel logic runs after the
        // gesture handling here.
        return super.onTouchEvent( ev );
    }

    /**
     * Recycles and clears both kept events. Either one may already be null.
     */
    private void reset() {
        if (mPrevEvent != null) {
            mPrevEvent.recycle();
            mPrevEvent = null;
        }
        if (mCurrEvent != null) {
            mCurrEvent.recycle();
            mCurrEvent = null;
        }
    }

    private float mFocusX, mFocusY;
    private float mCurrFingerDiffX, mCurrFingerDiffY;
    private float mCurrLen, mPrevLen;
    private MotionEvent mPrevEvent, mCurrEvent;
    private float mScaleFactor, mPrevFingerDiffX, mPrevFingerDiffY;

    /**
     * Stores a copy of curr. When both it and the previous event have exactly two pointers, it
     * records each event's finger-to-finger vector and the current midpoint. It also marks the
     * cached spans and scale as -1 so they are recomputed on demand. With any other pointer count
     * the scale is fixed at 1 and the focus keeps its last value.
     */
    private void setContext(MotionEvent curr) {
        if (mCurrEvent != null) {
            mCurrEvent.recycle();
        }

        mCurrEvent = MotionEvent.obtain(curr);

        boolean hasTwoPointers = (mCurrEvent.getPointerCount() == 2) && (mPrevEvent.getPointerCount() == 2);
        if (hasTwoPointers) {
            mCurrLen = -1;
            mPrevLen = -1;
            mScaleFactor = -1;

            final MotionEvent prev = mPrevEvent;

            float px0 = prev.getX( 0 );
            float py0 = prev.getY( 0 );
            float px1 = prev.getX( 1 );
            float py1 = prev.getY( 1 );
            float cx0 = curr.getX( 0 );
            float cy0 = curr.getY( 0 );
            float cx1 = curr.getX( 1 );
            float cy1 = curr.getY( 1 );

            float pvx = px1 - px0;
            float pvy = py1 - py0;
            float cvx = cx1 - cx0;
            float cvy = cy1 - cy0;

            mPrevFingerDiffX = pvx;
            mPrevFingerDiffY = pvy;
            mCurrFingerDiffX = cvx;
            mCurrFingerDiffY = cvy;

            mFocusX = cx0 + cvx * 0.5f;
            mFocusY = cy0 + cvy * 0.5f;
        } else {
            Log.d(MAPGESTUREDETECTOR2_TAG, "setContext with less than 2 pointers");
            mScaleFactor = 1.0f;
        }
    }

    public float getScaleFactor() {
        if (mScaleFactor == -1) {
            // Current span over previous span, so the value is above 1 when the fingers spread
            // apart.
            mScaleFactor = getCurrentSpan() / getPreviousSpan();
        }

        return mScaleFactor;
    }

    /**
     * -1 marks the length as not yet computed since the last setContext.
     */
    public float getCurrentSpan() {
        if (mCurrLen == -1) {
            final float cvx = mCurrFingerDiffX;
            final float cvy = mCurrFingerDiffY;
            mCurrLen = FloatMath.sqrt(cvx * cvx + cvy * cvy);
        }
        return mCurrLen;
    }

    public float getPreviousSpan() {
        if (mPrevLen == -1) {
            final float pvx = mPrevFingerDiffX;
            final float pvy = mPrevFingerDiffY;
            mPrevLen = FloatMath.sqrt(pvx * pvx + pvy * pvy);
        }
        return mPrevLen;
    }
}
