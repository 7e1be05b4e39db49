/*
 * Extends the level-13 density table with the "xxhdpi" name for DENSITY_XXHIGH, the largest
 * density key in the table.
 */
package com.calvevel.hardware.density;

import android.util.DisplayMetrics;

class CalvevelDensityAPILevel16 extends CalvevelDensityAPILevel13 {

	public CalvevelDensityAPILevel16(final int _density) {
		super(_density);
		mDensityMap.put(DisplayMetrics.DENSITY_XXHIGH, "xxhdpi");
	}
}
