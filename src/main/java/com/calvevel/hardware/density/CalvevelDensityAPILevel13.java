/*
 * Extends the level-9 density table with the TV density, named "tv", so a device at that density
 * gets its own name.
 */
package com.calvevel.hardware.density;

import android.util.DisplayMetrics;

class CalvevelDensityAPILevel13 extends CalvevelDensityAPILevel9 {

	public CalvevelDensityAPILevel13(final int _density) {
		super(_density);
		mDensityMap.put(DisplayMetrics.DENSITY_TV, "tv");
	}
}
