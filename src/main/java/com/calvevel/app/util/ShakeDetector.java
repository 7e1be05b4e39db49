package com.calvevel.app.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.calvevel.utils.ApplicationCrossStatesHolder;

/**
 * Counts shakes. Accepted shakes less than 3 s apart keep raising the count passed to the
 * listener.
 */
public class ShakeDetector implements SensorEventListener {

    public static interface OnShakeListener {
        public void onShake(int count);
    }

    /*
     * The gForce that is necessary to register as shake. Must be greater than 1G (one earth
     * gravity).
     */
    public static final float SHAKE_THRESHOLD = 2.7f;
    /*
     * Minimum time between two shake
     */
    public static final int MIN_SHAKE_INTERVAL_MS = 500;
    /*
     * Reset the shake count after 3 seconds of no shakes
     */
    public static final int SHAKE_RESET_MS = 3000;

    public long lastShakeTime;
    public int shakeCount;
    public OnShakeListener shakeListener;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // With no listener, or while in navigation state, readings are dropped entirely and the
        // count does not move.
        if (shakeListener == null || ApplicationCrossStatesHolder.inNavigationState) {
            return;
        }

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float gX = x / SensorManager.GRAVITY_EARTH;
        float gY = y / SensorManager.GRAVITY_EARTH;
        float gZ = z / SensorManager.GRAVITY_EARTH;

        // gForce will be close to 1 when there is no movement.
        float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        // With a threshold of 2.7, a reading of about 26.5 m/s² on a single axis (2.7 × 9.81) is
        // needed.
        if (gForce > SHAKE_THRESHOLD) {
            long now = System.currentTimeMillis();
            // ignore shake events too close to each other (500ms)
            if (lastShakeTime + MIN_SHAKE_INTERVAL_MS > now) {
                return;
            }

            // reset the shake count after 3 seconds of no shakes
            if (lastShakeTime + SHAKE_RESET_MS < now) {
                // Shakes at 0 s, 1 s and 2 s report 1, 2 and 3. A shake at 5.5 s reports 1 again,
                // because 2 s + 3 s is before 5.5 s.
                shakeCount = 0;
            }

            // Only accepted shakes update this time. A shake ignored for being within 500 ms does
            // not extend either window.
            lastShakeTime = now;
            shakeCount++;
            shakeListener.onShake(shakeCount);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void setOnShakeListener(OnShakeListener shakeListener) {
        this.shakeListener = shakeListener;
    }
}
