/*
 * Shares one orientation-sensor registration among CompassListener objects. The sensor is
 * registered when the first listener is added and unregistered when the set becomes empty. Each
 * sensor event whose first value differs from the stored rotation updates mRotation and is passed
 * to every listener.
 */
package com.calvevel.geo;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.HashSet;

public class Compass {

	private static Compass mInstance;
	private final SensorManager mSensorManager;
	private final SensorEventListener mSensorEventListener;
	private final HashSet<CompassListener> mListeners;
	/**
	 * Last values[0] from the orientation sensor; 0 until the first differing event arrives.
	 */
	private float mRotation;

	private Compass(Context context) {
		// Uses the application context, so the singleton does not keep the caller's context alive.
		mSensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
		mSensorEventListener = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent sensorEvent) {
				// Identical consecutive readings are dropped, so listeners hear only changes.
				if (mRotation != sensorEvent.values[0]) {
					mRotation = sensorEvent.values[0];
					notifyRotationChanged(mRotation);
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		};
		// Being a set, it keeps one entry per listener: adding the same listener twice needs only
		// one removal to unregister.
		mListeners = new HashSet<CompassListener>();
	}

	private void notifyRotationChanged(float rotation) {
		for (CompassListener listener : mListeners) {
			listener.onRotationChanged(rotation);
		}
	}

	public static synchronized Compass getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new Compass(context);
		}
		return mInstance;
	}

	public void addListener(CompassListener listener) {
		// Registers with the sensor only when the set goes from empty to holding its first
		// listener.
		if (listener != null && mListeners.isEmpty()) {
			start();
		}

		mListeners.add(listener);

	}

	public void removeListener(CompassListener listener) {
		mListeners.remove(listener);

		if (mListeners.isEmpty()) {
			stop();
		}
	}

	public float getRotation() {
		return mRotation;
	}

	private void start() {
		mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_UI);
	}

	private void stop() {
		mSensorManager.unregisterListener(mSensorEventListener);
	}

	public interface CompassListener {
		public void onRotationChanged(float rotation);
	}
}
