/*
 * Fans location updates out to any number of PositionListeners, turning each Location into a
 * Gall-projected GeoPoint with its accuracy and provider. At construction it becomes the single
 * listener of the shared CalvevelLocationManager. Updates start when the first listener is added
 * and stop when the last is removed. A newly added listener at once receives the last known fix,
 * if there is one. The listener set is a synchronized wrapper, and iteration locks on it as that
 * wrapper requires.
 */
package com.calvevel.geo;

import android.content.Context;
import android.location.Location;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Position implements CalvevelLocationManagerListener {

	public interface PositionListener {
		public void onPositionChanged(GeoPoint position, float accuracy, String provider);

		public void onCurrentLocationUnavailable();
		public void onCurrentLocationUnready();
	}

	private static Position mInstance = null;
	private CalvevelLocationManager mCalvevelLocationManager;
	private final Set<PositionListener> mListeners;

	static public synchronized Position getInstance(Context context) {

		if (mInstance == null) {
			mInstance = new Position(context);
		}

		return mInstance;
	}

	private Position(Context context) {
		// The set must exist before registering, because setOnLocationChangedListener calls back
		// into this object at once. While the set is empty, that first callback reaches no one.
		mListeners = Collections.synchronizedSet(new HashSet<PositionListener>());
		mCalvevelLocationManager = CalvevelLocationManager.getInstance(context);
		mCalvevelLocationManager.setOnLocationChangedListener(this);
	}

	public void addListener(PositionListener acListener) {

		if (acListener != null) {

			mListeners.add(acListener);

			// A size of 1 marks the first listener. Re-adding the sole listener also gives size 1,
			// so requests are restarted.
			if (mListeners.size() == 1) {
				mCalvevelLocationManager.start();
			}

			// Replays the cached fix to this listener only, so it need not wait for the next
			// update.
			Location lastLocation = mCalvevelLocationManager.getLastKnownLocation();
			if (lastLocation != null) {
				GeoPoint position = new GeoPoint(lastLocation.getLongitude(), lastLocation.getLatitude());
				float accuracy = lastLocation.getAccuracy();
				acListener.onPositionChanged(position, accuracy, lastLocation.getProvider());
			}
		}

	}

	public void removeListener(PositionListener acListener) {

		mListeners.remove(acListener);

		if (mListeners.isEmpty()) {
			mCalvevelLocationManager.stop();
		}

	}

	public GeoPoint getLastKnownPosition() {

		GeoPoint position = null;

		Location lastLocation = mCalvevelLocationManager.getLastKnownLocation();

		if (lastLocation != null) {
			position = new GeoPoint(lastLocation.getLongitude(), lastLocation.getLatitude());
		}

		return position;
	}
	
	public Location getLastKnownLocation() {

		return mCalvevelLocationManager.getLastKnownLocation();
	}

	/**
	 * Gives 0 when no fix is known.
	 */
	public float getLastKnownAccuracy() {

		float accuracy = 0;

		Location lastLocation = mCalvevelLocationManager.getLastKnownLocation();

		if (lastLocation != null) {
			accuracy = lastLocation.getAccuracy();
		}

		return accuracy;
	}

	/**
	 * True when the network or GPS provider is enabled.
	 */
	public boolean isGeolocalisationAuthorizedByUser() {

		return mCalvevelLocationManager.islocalisationEnable();
	}
	
	public boolean isGeolocEnabled() {
		return mCalvevelLocationManager.islocalisationEnable();
	}

	@Override
	public void onLocationChanged(Location location) {

		// The GeoPoint constructor clamps the coordinates and projects them before they are
		// delivered.
		GeoPoint position = new GeoPoint(location.getLongitude(), location.getLatitude());
		float accuracy = location.getAccuracy();

		// Listener callbacks run while this lock is held, so another thread adding or removing a
		// listener waits until delivery ends.
		synchronized (mListeners) {
			Iterator<PositionListener> i = mListeners.iterator(); // Must be in synchronized block
			while (i.hasNext()) {
				PositionListener listner = i.next();
				listner.onPositionChanged(position, accuracy, location.getProvider());
			}
		}
	}

	@Override
	public void onCurrentLocationUnavailable() {
		synchronized (mListeners) {
			Iterator<PositionListener> i = mListeners.iterator(); // Must be in synchronized block
			while (i.hasNext()) {
				PositionListener listner = i.next();
				listner.onCurrentLocationUnavailable();
			}
		}
	}

	@Override
	public void onCurrentLocationUnready() {
		synchronized (mListeners) {
			Iterator<PositionListener> i = mListeners.iterator(); // Must be in synchronized block
			while (i.hasNext()) {
				PositionListener listner = i.next();
				listner.onCurrentLocationUnready();
			}
		}
	}
}
