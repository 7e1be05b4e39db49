// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by the registries here: the easing curves the app names.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    public interface EasingFunction extends TimeInterpolator {
        @Override
        float getInterpolation(float input);
    }

    public static final EasingFunction EaseOutSine = input -> (float) Math.sin(input * Math.PI / 2);
}
