package com.calvevel.app.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Removes the flying copy of a tapped marker's icon from its container once its animation ends. The
 * marker itself stays on the map.
 */
public class ViewRemovingListener extends AnimatorListenerAdapter {

    private final ViewGroup container;
    private final ImageView image;

    public ViewRemovingListener(AnimatedMarker marker, ViewGroup container, ImageView image) {
        this.container = container;
        this.image = image;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        container.removeView(image);
    }
}
