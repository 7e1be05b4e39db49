package com.calvevel.hardware.density;

import android.util.DisplayMetrics;

import java.util.Map;
import java.util.TreeMap;

/**
 * MD: CalvevelDensity (pour ne pas la confondre avec android.util.DisplayMetrics.Density)
 * Ensemble de densité de base. la classe est de visiblité package par volonté architectural
 * pour ne pas permettre l'utilisation à l'exterieur du package .
 * Pour utiliser la classe, il faut passer par le CalvevelDensityBuilder
 *
 */

class CalvevelDensityAPILevel4 implements CalvevelDensity {

	/**
	 * TreeMap keeps keys ascending, so callers iterating getMap() see 120, 160, 240 and then the
	 * higher levels.
	 */
	protected Map<Integer, String> mDensityMap = new TreeMap<Integer, String>();

	protected int mDensity;

	/**
	 * Base class for the map density
	 * 
	 * @param _density
	 */
	public CalvevelDensityAPILevel4(final int _density) {
		mDensity = _density;
		mDensityMap.put(DisplayMetrics.DENSITY_HIGH, "hdpi");
		mDensityMap.put(DisplayMetrics.DENSITY_MEDIUM, "mdpi");
		mDensityMap.put(DisplayMetrics.DENSITY_LOW, "ldpi");
	}

	/**
	 * get the density as string
	 * 
	 */
	public String toString() {
		// A density with no exact key falls back to the 160 entry, "mdpi". For example, 200 gives
		// "mdpi".
		return mDensityMap.containsKey(mDensity) ? mDensityMap.get(mDensity) : mDensityMap.get(DisplayMetrics.DENSITY_MEDIUM);
	}

	/**
	 * get the map of density available
	 * 
	 */
	public Map<Integer, String> getMap() {
		// Returns the field itself, so changes made by a caller alter this object's lookups.
		return mDensityMap;
	}
}
