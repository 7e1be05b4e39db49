/*
 * Plays a ripple at the point where the map was touched. A touch listener copies each ACTION_DOWN
 * that happens while no popup is showing, without consuming it. flushPendingTouch later centres
 * targetView on that point and scales touchPointView from 0 to 1 over 400 ms. targetView is shown
 * while the animation runs and hidden when it ends or is cancelled.
 */
package com.calvevel.app.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.app.R;

public final class TouchRippleAnimator {
    public static final long TOUCH_ANIMATION_DURATION = 400L;

    @NonNull
    public final View targetView;

    @NonNull
    public final View touchPointView;

    @NonNull
    public final View touchArea;

    @NonNull
    public final TimeInterpolator interpolator;

    @Nullable
    public AnimatorSet animatorSet;

    @SuppressLint("ClickableViewAccessibility")
    public TouchRippleAnimator(@NonNull final View parentView, @NonNull final View touchArea, @NonNull final MapFragment fragment) {
        interpolator = new AccelerateDecelerateInterpolator();
        targetView = parentView;
        touchPointView = parentView.findViewById(R.id.on_map_touch_point_view);
        this.touchArea = touchArea;
        // Returns false so the map still receives the touch. The event is copied with obtain
        // because the framework recycles the original after dispatch, and each newer ACTION_DOWN
        // replaces the stored copy.
        touchArea.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !fragment.isPopupShowing()) {
                pendingEvent = MotionEvent.obtain(event);
            }
            return false;
        });
    }

    /**
     * Last recorded ACTION_DOWN waiting to be played; it is null again after flushPendingTouch.
     */
    @Nullable
    public MotionEvent pendingEvent;

    /**
     * Both listeners that stop the animation hide targetView and clear animatorSet, so a non-null
     * animatorSet means a ripple is running.
     */
    private void startAnimation() {
        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(interpolator);
        animatorSet.setDuration(TOUCH_ANIMATION_DURATION);
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(touchPointView, View.SCALE_X, 0f, 1f);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(touchPointView, View.SCALE_Y, 0f, 1f);
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(@NonNull final Animator animation) {
                targetView.setVisibility(View.GONE);
                animatorSet = null;
            }

            @Override
            public void onAnimationEnd(@NonNull final Animator animation) {
                targetView.setVisibility(View.GONE);
                animatorSet = null;
            }

            @Override
            public void onAnimationStart(@NonNull final Animator animation) {
                targetView.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.start();
    }

    public void flushPendingTouch() {
        if (pendingEvent != null) {
            showAt(pendingEvent);
            pendingEvent = null;
        }
    }

    /**
     * Raw screen coordinates minus the touch area's screen position give the point inside
     * touchArea, and half the measured size is subtracted to centre the view. With rawX 500,
     * touchArea at x 100 and a 60 px wide target, setX receives 370. setX is relative to the
     * target's parent, so this centres correctly only when that parent's origin matches
     * touchArea's.
     */
    public void showAt(@NonNull final MotionEvent event) {
        // Cancelling first hides the previous ripple through its cancel listener before the new
        // one is placed.
        cancelAnimation();

        final int[] positions = {0, 0};
        touchArea.getLocationOnScreen(positions);
        final float x = event.getRawX() - positions[0];
        final float y = event.getRawY() - positions[1];
        targetView.setX(x - targetView.getMeasuredWidth() / 2);
        targetView.setY(y - targetView.getMeasuredHeight() / 2);
        startAnimation();
    }

    /**
     * cancel triggers the cancel listener, which hides targetView and already clears animatorSet.
     */
    public void cancelAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }
}
