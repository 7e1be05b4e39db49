package com.calvevel.hardware.density;

import android.os.Build;

import java.util.Map;

public class CalvevelDensityBuilder implements CalvevelDensity {

	private CalvevelDensity mCalvevelDensity;

	/**
	 * Permet la construction des densité calvevel. Cela permet de charger la densité de l'appareil et d'avoir un apercu des
	 * densité existante pour chercher l'image qui se rapproche le plus de la densité reel.
	 * 
	 * @param _density
	 *            : densité de l'appareil
	 */
	public CalvevelDensityBuilder(final int _density) {
		// Build.VERSION.SDK is a string, and parseInt throws NumberFormatException if it is not
		// numeric.
		final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		// Checked highest first, so each device gets the largest density map its API level allows.
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			mCalvevelDensity = new CalvevelDensityAPILevel16(_density);
		} else if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			mCalvevelDensity = new CalvevelDensityAPILevel13(_density);
		} else if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD) {
			mCalvevelDensity = new CalvevelDensityAPILevel9(_density);
		} else {
			mCalvevelDensity = new CalvevelDensityAPILevel4(_density);
		}
	}

	@Override
	public String toString() {
		return mCalvevelDensity.toString();
	}

	@Override
	public Map<Integer, String> getMap() {
		return mCalvevelDensity.getMap();
	}

}
