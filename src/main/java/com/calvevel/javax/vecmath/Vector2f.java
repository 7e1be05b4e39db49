package com.calvevel.javax.vecmath;

/**
 * A two-dimensional vector of floats.
 */
public class Vector2f {

    public float x;
    public float y;

    public Vector2f(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    public void normalize() {
        final float length = length();
        x /= length;
        y /= length;
    }

    /**
     * The angle to the other vector, in radians from 0 to pi.
     */
    public float angle(Vector2f other) {
        double cos = (x * other.x + y * other.y) / (length() * other.length());
        return (float) Math.acos(Math.max(-1, Math.min(1, cos)));
    }
}
