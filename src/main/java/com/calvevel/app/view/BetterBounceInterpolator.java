/*
 * Interpolator that multiplies a cosine oscillation by a falling curve and subtracts the product
 * from 1, so the output starts at 0 and ends at 1.
 */
package com.calvevel.app.view;

import android.view.animation.Interpolator;

public class BetterBounceInterpolator implements Interpolator {

    public static final int DEFAULT_BOUNCES = 3;
    public static final float DEFAULT_DAMPING = 0.3f;

    public int bounces;
    public double elasticity;

    public BetterBounceInterpolator() {
        this(DEFAULT_BOUNCES);
    }

    public BetterBounceInterpolator(int bounces) {
        this(bounces, DEFAULT_DAMPING);
    }

    public BetterBounceInterpolator(int bounces, double elasticity) {
        this.bounces = bounces;
        // Stored with 0.5 added, so the default damping of 0.3 becomes 0.8.
        this.elasticity = elasticity + .5;
    }

    private double bounceCurve(final double step) {
        return 1.0 - (step * step + 2.0 * step * (1.0 - step) * elasticity);
    }

    @Override
    public float getInterpolation(final float fraction) {
        // Example: at fraction 0 the result is 1 − 1 × 1 = 0, and at fraction 1 bounceCurve is 0,
        // so the result is 1.
        return (float) (1 - Math.abs(Math.cos((10 * fraction * bounces) / Math.PI)) * bounceCurve(fraction));
    }
}
