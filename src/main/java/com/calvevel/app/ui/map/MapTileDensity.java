/*
 * Stores and reads two debug flags, kept in the DEBUG preferences file, that force high- or
 * medium-density map tiles. Each setter turns its own flag on and the other off, so through these
 * methods the two flags are never both true, and both read false until a setter has run.
 */
package com.calvevel.app.ui.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvevel.app.sharedpreferences.CSharedPreferences;

/**
 * Class used for development.
 */
public class MapTileDensity {
	
	public static void forceTileHD(Context context) {
		SharedPreferences settings = context.getSharedPreferences(CSharedPreferences.SharedPrefFile.DEBUG.toString(), Context.MODE_PRIVATE);
		// Both keys go through one editor and a single synchronous commit, so the pair is written
		// as one change rather than one flag at a time.
		SharedPreferences.Editor editor = settings.edit();		
		editor.putBoolean(CSharedPreferences.SharedPrefKey.FORCE_TILE_HD.toString(), true);
		editor.putBoolean(CSharedPreferences.SharedPrefKey.FORCE_TILE_MD.toString(), false);
		editor.commit();
	}
	
	public static void forceTileMD(Context context) {
		SharedPreferences settings = context.getSharedPreferences(CSharedPreferences.SharedPrefFile.DEBUG.toString(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();		
		editor.putBoolean(CSharedPreferences.SharedPrefKey.FORCE_TILE_MD.toString(), true);
		editor.putBoolean(CSharedPreferences.SharedPrefKey.FORCE_TILE_HD.toString(), false);
		editor.commit();
	}
	
	public static boolean isForceHD(Context context) {
		SharedPreferences settings = context.getSharedPreferences(CSharedPreferences.SharedPrefFile.DEBUG.toString(), Context.MODE_PRIVATE);		
		return settings.getBoolean(CSharedPreferences.SharedPrefKey.FORCE_TILE_HD.toString(), Boolean.FALSE);
	}
	
	public static boolean isForceMD(Context context) {
		SharedPreferences settings = context.getSharedPreferences(CSharedPreferences.SharedPrefFile.DEBUG.toString(), Context.MODE_PRIVATE);
		return settings.getBoolean(CSharedPreferences.SharedPrefKey.FORCE_TILE_MD.toString(), Boolean.FALSE);
	}	
}
