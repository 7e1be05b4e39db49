/*
 * Ties fragment transition animations to the header state reported to the activity. When the
 * fragment is attached, its activity becomes the HeaderAnimationListener. A transition without
 * animation notifies the subclass hook and the listener at once. Otherwise a dismissal is reported
 * as soon as the exit animation is created, and a display only when the enter animation ends.
 * Detaching clears the listener, so later animation callbacks skip it.
 */
package com.calvevel.app.common;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.AnimRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Fragment with header support which triggers {@link HeaderAnimationListener} when appropriate.
 */
public abstract class CalvevelBasePageHeaderFragment<T extends CalvevelBasePageFragmentListener> extends CalvevelBasePageFragment<T> {

    @Nullable
    public HeaderAnimationListener mHeaderAnimationListener;

    public CalvevelBasePageHeaderFragment(Class<T> listenerClass) {
        super(listenerClass);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The activity must implement HeaderAnimationListener, or this cast throws.
        mHeaderAnimationListener = (HeaderAnimationListener) getActivity();
    }

    @Override
    public final Animation onCreateAnimation(int transit, boolean enter, @AnimRes int nextAnim) {
        if (nextAnim == 0) {
            // No animation to perform, complete right away
            onHeaderAnimationComplete();
            if (mHeaderAnimationListener != null) {
                // Notify listener
                if (enter) {
                    mHeaderAnimationListener.onHeaderDisplayed(true);
                } else {
                    mHeaderAnimationListener.onHeaderDismissed();
                }
            }
            return super.onCreateAnimation(transit, enter, nextAnim);
        }

        // An exit is reported before its animation runs, while an entry is reported only when its
        // animation ends.
        if (!enter && mHeaderAnimationListener != null) {
            mHeaderAnimationListener.onHeaderDismissed();
        }

        Animation anim = AnimationUtils.loadAnimation(getContext(), nextAnim);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onHeaderAnimationComplete();

                // The null check matters here because the fragment may be detached during the
                // animation, which clears the listener.
                if (enter && mHeaderAnimationListener != null) {
                    // Notify listener for end of animation
                    mHeaderAnimationListener.onHeaderDisplayed(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return anim;
    }

    /**
     * Called once per transition, either when the animation ends or at once when there is no
     * animation.
     */
    public void onHeaderAnimationComplete() {

    }

    @Override
    public void onDetach() {
        mHeaderAnimationListener = null;
        super.onDetach();
    }
}
