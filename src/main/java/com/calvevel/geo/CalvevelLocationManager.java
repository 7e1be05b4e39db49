/*
 * Wraps the platform LocationManager as a process-wide singleton that keeps one best-known
 * Location and forwards accepted fixes to a single CalvevelLocationManagerListener. Construction
 * seeds that location with the newest last-known fix across all providers. start(), and every
 * provider enable, disable or status change, cancel current updates and request them again. stop()
 * cancels them. The listener is invoked directly by onLocationChanged and by the unavailable path,
 * so it must be set before updates are requested.
 */
package com.calvevel.geo;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

class CalvevelLocationManager implements LocationListener {

	/** Requête envoyée au LocationManager : distance minimale entre deux mise à jour. */
	private static final int REQUEST_DISTANCE_IN_METERS = 8;
	/** Requête envoyée au LocationManager : temps minimum entre deux demande de mis à jour. */
	private static final int REQUEST_TIME_IN_SECOND = 16;

	/**
	 * Created on the first getInstance call; later calls return it whatever context they pass.
	 */
	private static CalvevelLocationManager mInstance;

	private LocationManager mLocationManager;
	private CalvevelLocationManagerListener mOnLocationChanged;
	private String mProvider;
	private Location mLocation = null;
	/**
	 * With no seeded fix this stays Float.MAX_VALUE. The first callback then inflates it to
	 * Infinity, so any fix is accepted.
	 */
	private float mAccuracy = Float.MAX_VALUE;
	private long mTime = 0;

	public static synchronized CalvevelLocationManager getInstance(Context context) {

		if (mInstance == null) {
			mInstance = new CalvevelLocationManager(context);
		}

		return mInstance;
	}

	private CalvevelLocationManager(Context context) {

		// get the location manager
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		List<String> providers = mLocationManager.getAllProviders();

		for (String provider : providers) {
			Location location = mLocationManager.getLastKnownLocation(provider);

			if (location != null) {
				float accuracy = location.getAccuracy();
				long time = location.getTime();

				// Keeps the newest fix by timestamp, whatever its accuracy, and records that fix's
				// accuracy as the baseline.
				if (time > mTime) {

					mAccuracy = accuracy;
					mTime = time;
					mLocation = location;
				}
			}
		}

	}

	public boolean islocalisationEnable() {
		return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
		        || mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public void start() {
		startRequestLocationUpdate();
	}

	public void stop() {
		mLocationManager.removeUpdates(this);
	}

	public Location getLastKnownLocation() {
		return mLocation;
	}

	public void setOnLocationChangedListener(CalvevelLocationManagerListener onLocationChanged) {

		mOnLocationChanged = onLocationChanged;
		if (mLocation != null) {
			mOnLocationChanged.onLocationChanged(mLocation);
		} else {
			mOnLocationChanged.onCurrentLocationUnavailable();
		}
	}

	private void startRequestLocationUpdate() {
		// Removes earlier registrations first, so repeated restarts do not stack duplicate update
		// requests on this listener.
		stop();

		Criteria criteria = new Criteria();

		// Empty criteria with enabledOnly true yields any enabled provider, or null when none is
		// enabled.
		mProvider = mLocationManager.getBestProvider(criteria, true);

		if (mProvider != null) {

			// Minimum interval is 16 * 1000 = 16000 ms, and minimum movement is 8 m.
			mLocationManager.requestLocationUpdates(mProvider, REQUEST_TIME_IN_SECOND * 1000L, REQUEST_DISTANCE_IN_METERS, this);

			// A second request targets the best fine-accuracy provider with the same listener, so
			// fixes from both providers arrive in onLocationChanged.
			criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);

			mProvider = mLocationManager.getBestProvider(criteria, true);

			mLocationManager.requestLocationUpdates(mProvider, REQUEST_TIME_IN_SECOND * 1000L, REQUEST_DISTANCE_IN_METERS, this);
		}

		// Reports unavailable when no enabled provider was found. Otherwise it reports unready
		// only while no fix is known yet.
		if (mProvider == null) {
			mOnLocationChanged.onCurrentLocationUnavailable();
		} else if (mLocation == null) {
			
			if(mOnLocationChanged != null) {
				mOnLocationChanged.onCurrentLocationUnready();
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {

		// Raises the stored accuracy by 50% on every callback, even rejected ones, so an old
		// precise fix can be replaced. A stored 10 m becomes 15, so a 14 m fix is accepted and a
		// 16 m fix rejected. The next callback then raises 15 to 22.5.
		mAccuracy += mAccuracy * 0.5f;

		if (mAccuracy >= location.getAccuracy()) {

			mLocation = location;
			mAccuracy = location.getAccuracy();
			mTime = location.getTime();

			mOnLocationChanged.onLocationChanged(mLocation);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		// A provider change can alter which provider is best, so requests are rebuilt.
		startRequestLocationUpdate();
	}

	@Override
	public void onProviderEnabled(String provider) {
		startRequestLocationUpdate();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		startRequestLocationUpdate();
	}
}
