/*
 * Receives accepted fixes, plus notices for no provider or no fix yet.
 */
package com.calvevel.geo;

import android.location.Location;

public interface CalvevelLocationManagerListener {
	public void onLocationChanged(Location location);

	public void onCurrentLocationUnavailable();
	public void onCurrentLocationUnready();
}
