/*
 * Turns raw touch events into map gestures reported to an OnCalvevelGestureListener: down, single
 * tap, double tap, long press, scroll and fling. mTouchMode is the shared state, and onTouchEvent
 * moves it between rest, down, scroll, fling, long press and double tap. The GestureHandler
 * receives delayed TAP and LONG_PRESS messages. These are posted on down and removed when
 * movement, cancellation or another gesture rules them out. Releasing a scroll that was still
 * moving starts FlingRunnable, which replays the last move delta with decay. Subclasses reuse the
 * protected state, deltas and handler.
 */
package com.calvevel.map;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Gesture Detector used to interpret user's controls (touch and swipe) on the
 * Map.
 */
class MapGestureDetector {
    private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

    /**
     * Message codes for GestureHandler. Any other code makes handleMessage throw.
     */
    protected static final int LONG_PRESS = 2;
    protected static final int TAP = 3;

    /**
     * Touch modes held in mTouchMode. MapGestureDetector2 adds 5 for a two-finger gesture, so any
     * new mode needs another value.
     */
    static final int TOUCH_MODE_DOWN = 0;
    static final int TOUCH_MODE_DOUBLE_TAP = 2;
    static final int TOUCH_MODE_LONG_PRESS = 1;
    static final int TOUCH_MODE_REST = -1;
    static final int TOUCH_MODE_SCROLL = 3;
    static final int TOUCH_MODE_FLING = 4;

    /**
     * Values passed to onScrollStateChange.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
    public static final int SCROLL_STATE_FLING = 2;

    protected final OnCalvevelGestureListener mListener;
    protected final Handler mGestureHandler = new GestureHandler();
    private FlingRunnable mFlingRunnable;

    private MotionEvent mCurrentDownEvent;
    private MotionEvent mPreviousUpEvent;
    protected int mTouchMode = TOUCH_MODE_REST;
    /**
     * Slops are kept squared, so distance checks compare squared lengths without a square root.
     */
    private final int mTouchSlopSquare;
    private final int mDoubleTapSlopSquare;

    protected float mLastMotionX;
    protected float mLastMotionY;

    /**
     * Move delta of the last scroll step. It becomes the fling's starting velocity on release.
     */
    protected float mLastDeltaMotionX;
    protected float mLastDeltaMotionY;

    public MapGestureDetector(Context applicationContext, OnCalvevelGestureListener listener) {
        mListener = listener;
        final ViewConfiguration configuration = ViewConfiguration.get(applicationContext);
        final int touchSlop = configuration.getScaledTouchSlop();
        final int doubleTapSlop = configuration.getScaledDoubleTapSlop();

        mTouchSlopSquare = touchSlop * touchSlop;
        mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    /**
     * Null until the first fling starts.
     */
    public Runnable getFlingRunnable() {
        return mFlingRunnable;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        boolean handled = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (mTouchMode == TOUCH_MODE_FLING) {
                    // Touching during a fling turns it back into a scroll.
                    mLastMotionX = x;
                    mLastMotionY = y;
                    // Zeroed deltas mean that a release with no further movement ends the scroll
                    // instead of flinging again. No onDown is sent for this touch.
                    mLastDeltaMotionX =
                        mLastDeltaMotionY = 0;
                    mTouchMode = TOUCH_MODE_SCROLL;
                    mListener.onScrollStateChange(SCROLL_STATE_TOUCH_SCROLL);
                } else {
                    mTouchMode = TOUCH_MODE_DOWN;
                    // A pending TAP means the previous tap is still inside the double-tap window.
                    // Removing it stops that tap from being confirmed as a single tap.
                    final boolean hadTapMessage = mGestureHandler.hasMessages(TAP);
                    if (hadTapMessage) {
                        mGestureHandler.removeMessages(TAP);
                    }
                    
                    // All three conditions are needed: a previous down and a previous up to
                    // compare, and a TAP still pending.
                    if ((mCurrentDownEvent != null) && (mPreviousUpEvent != null) && hadTapMessage &&
                            isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, ev)) {
                        mTouchMode = TOUCH_MODE_DOUBLE_TAP;
                        handled |= mListener.onDoubleTap(mCurrentDownEvent);
                    } else {
                        // Confirm a single tap unless a second tap arrives in time.
                        mGestureHandler.sendEmptyMessageDelayed(TAP, DOUBLE_TAP_TIMEOUT);

                        if (mCurrentDownEvent != null) {
                            // The earlier down copy is recycled before it is replaced, since this
                            // class owns the copies it obtains.
                            mCurrentDownEvent.recycle();
                        }
                        mCurrentDownEvent = MotionEvent.obtain(ev);

                        // This is a long press with no movement
                        mGestureHandler.removeMessages(LONG_PRESS);
                        // The long press fires this long after the down time. For example, a 100
                        // ms tap timeout and a 500 ms long-press timeout give 600 ms.
                        mGestureHandler.sendEmptyMessageAtTime(LONG_PRESS, mCurrentDownEvent.getDownTime()
                                + TAP_TIMEOUT + LONGPRESS_TIMEOUT);

                        handled |= mListener.onDown(ev);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                switch (mTouchMode) {
                    case TOUCH_MODE_DOWN:
                        // Slop check. For example, with slop 8 (square 64), a move of (5, 6) gives
                        // 61 and stays a press, while (6, 6) gives 72 and starts a scroll.
                        final int xDiff = (int) (x - mCurrentDownEvent.getX());
                        final int yDiff = (int) (y - mCurrentDownEvent.getY());
                        final int distance = ((xDiff * xDiff) + (yDiff * yDiff));
                        if (distance > mTouchSlopSquare) {
                            mLastMotionX = x;
                            mLastMotionY = y;
                            mLastDeltaMotionX =
                                mLastDeltaMotionY = 0;
                            mTouchMode = TOUCH_MODE_SCROLL;
                            mGestureHandler.removeMessages(TAP);
                            mGestureHandler.removeMessages(LONG_PRESS);

                            mListener.onScrollStateChange(SCROLL_STATE_TOUCH_SCROLL);
                        }
                        break;

                    case TOUCH_MODE_SCROLL:
                        // Deltas are last minus current, so a finger moving right by 5 pixels
                        // gives deltaX -5. A move under 1 pixel on both axes is not reported and
                        // the last position is kept, so small moves add up until one passes the
                        // threshold.
                        final float deltaX = mLastMotionX - x;
                        final float deltaY = mLastMotionY - y;

                        if (Math.abs(deltaX) >= 1.0f || Math.abs(deltaY) >= 1.0f) {
                            handled |= mListener.onScroll(deltaX, deltaY);
                            mLastMotionX = x;
                            mLastMotionY = y;
                            mLastDeltaMotionX = deltaX;
                            mLastDeltaMotionY = deltaY;
                        }
                        break;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // Cancel ends any gesture. Idle is reported only if a scroll or fling had been
                // reported as started.
                final boolean wasScrolling = (mTouchMode == TOUCH_MODE_SCROLL) || (mTouchMode == TOUCH_MODE_FLING);
                mTouchMode = TOUCH_MODE_REST;
                if (wasScrolling) {
                    mListener.onScrollStateChange(SCROLL_STATE_IDLE);
                }

                mGestureHandler.removeMessages(LONG_PRESS);
                mGestureHandler.removeMessages(TAP);
                break;

            case MotionEvent.ACTION_UP:
                switch (mTouchMode) {
                    case TOUCH_MODE_DOUBLE_TAP:
                    case TOUCH_MODE_LONG_PRESS:
                    case TOUCH_MODE_DOWN:
                        if (mPreviousUpEvent != null) {
                            mPreviousUpEvent.recycle();
                        }
                        // Hold the event we obtained above - listeners may have changed the original.
                        mPreviousUpEvent = MotionEvent.obtain(ev);
                        // Lifting cancels a pending long press. A pending TAP stays, so it can
                        // confirm a single tap or be claimed by a second down.
                        mGestureHandler.removeMessages(LONG_PRESS);

                        mTouchMode = TOUCH_MODE_REST;
                        break;

                    case TOUCH_MODE_SCROLL:
                        // Only a release whose last step moved at least 2 pixels on one axis
                        // starts a fling. A slower release ends the scroll at once. A release in
                        // fling or rest mode does nothing.
                        if ((Math.abs(mLastDeltaMotionX) >= 2.0f)
                            || (Math.abs(mLastDeltaMotionY) >= 2.0f)) {
                            if (mFlingRunnable == null) {
                                mFlingRunnable = new FlingRunnable();
                            }
                            mFlingRunnable.start(mLastDeltaMotionX, mLastDeltaMotionY);
                        } else {
                            mTouchMode = TOUCH_MODE_REST;

                            mListener.onScrollStateChange(SCROLL_STATE_IDLE);
                        }
                        break;
                }

                break;
        }

        return handled;
    }

    /**
     * Determines if the next tap event is within the threshold for a double-tap.
     * 
     * @param firstDown First down event of the sequence.
     * @param firstUp First up event of the sequence.
     * @param secondDown Second down event of the sequence.
     * @return true if the next tap event is within the acceptable threshold for a double-tap, false otherwise.
     */
    private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp,
            MotionEvent secondDown) {
        // Time is measured from the first up to the second down, and distance between the two
        // downs. A distance equal to the slop fails: with a slop square of 10000, offsets of 60
        // and 80 give exactly 10000, so it is not a double tap.
        boolean isDoubleTap = false;
        if (secondDown.getEventTime() - firstUp.getEventTime() <= DOUBLE_TAP_TIMEOUT) {
            final int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
            final int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
            if (((deltaX * deltaX) + (deltaY * deltaY)) < mDoubleTapSlopSquare) {
                isDoubleTap = true;
            }
        }
        return isDoubleTap;
    }

    /**
     * Interface definition for a callback to be invoked when an interesting event is detected in a MapView.
     */
    public interface OnCalvevelGestureListener {
        public abstract boolean onDoubleTap(MotionEvent ev);

        public boolean onDown(MotionEvent e);

        public abstract boolean onFling(float velocityX, float velocityY);

        public abstract void onLongPress(MotionEvent e);

        public abstract void onScale(float scale, float centerX, float centerY);

        public abstract boolean onScroll(float deltaX, float deltaY);

        public void onScrollStateChange(int state);

        public abstract boolean onSingleTapConfirmed(MotionEvent e);
    }

    /**
     * Flings by replaying the last scroll delta. Each run call reports one step and then shrinks
     * the velocity by a factor of 0.8.
     */
    private class FlingRunnable implements Runnable {
        private float mLastFlingX;
        private float mLastFlingY;

        public FlingRunnable() {

        }

        public void start(float velocityX, float velocityY) {
            mLastFlingX = velocityX;
            mLastFlingY = velocityY;
            mTouchMode = TOUCH_MODE_FLING;

            mListener.onScrollStateChange(SCROLL_STATE_FLING);

            // Only the first step runs here. Each further step needs another call to run, for
            // instance through getFlingRunnable.
            run();
        }

        private void endFling() {
            mTouchMode = TOUCH_MODE_REST;

            mListener.onScrollStateChange(SCROLL_STATE_IDLE);
        }

        public void run() {
            // A touch or cancel during a fling changes mTouchMode, so a later run call does
            // nothing.
            if (mTouchMode != TOUCH_MODE_FLING) {
                return;
            }

            // Example: starting at 10 pixels, the steps report 10, 8, 6.4 and so on. After 11
            // steps the velocity is about 0.86, so the 12th call ends the fling.
            final boolean more = (Math.abs(mLastFlingX) >= 1.0f) || (Math.abs(mLastFlingY) >= 1.0f);
            if (more) {
                mListener.onFling(mLastFlingX, mLastFlingY);
                mLastFlingX *= 0.80f;// DECELERATION;
                mLastFlingY *= 0.80f;// DECELERATION;
            } else {
                endFling();
            }
        }
    }

    private class GestureHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LONG_PRESS:
                    // A long press rules out a single tap, so its TAP is dropped before the
                    // listener runs.
                    mGestureHandler.removeMessages(TAP);
                    mListener.onLongPress(mCurrentDownEvent);
                    // The mode is set after the callback. The later release then goes through the
                    // tap branch of ACTION_UP without any tap being confirmed.
                    mTouchMode = TOUCH_MODE_LONG_PRESS;
                    break;

                case TAP:
                    // The tap is confirmed only once the finger has left the plain down state,
                    // typically after the release. While the finger is still held, the tap is
                    // dropped and the long press can take over.
                    if (mTouchMode != TOUCH_MODE_DOWN) {
                        mListener.onSingleTapConfirmed(mCurrentDownEvent);
                    }
                    break;

                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }
}
