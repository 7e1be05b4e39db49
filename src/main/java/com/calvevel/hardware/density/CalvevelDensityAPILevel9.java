package com.calvevel.hardware.density;

import android.util.DisplayMetrics;

/**
 * MD: CalvevelDensity (pour ne pas la confondre avec android.util.DisplayMetrics.Density)
 * Ajoute la densité xhdpi. la classe est de visiblité package par volonté architectural
 * pour ne pas permettre l'utilisation à l'exterieur du package .
 * Pour utiliser la classe, il faut passer par le CalvevelDensityBuilder
 * 
 */

class CalvevelDensityAPILevel9 extends CalvevelDensityAPILevel4 {

	public CalvevelDensityAPILevel9(final int _density) {
		super(_density);
		// Added after super(), so the map also holds 120, 160 and 240.
		mDensityMap.put(DisplayMetrics.DENSITY_XHIGH, "xhdpi");
	}
}
