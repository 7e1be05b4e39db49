/*
 * Keeps a single zoom-button status flag in its own preferences file; setZoomStatus writes it with
 * a synchronous commit and getZoomStatus reads it back.
 */
package com.calvevel.app.ui.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvevel.app.sharedpreferences.CSharedPreferences;

public class ZoomButtonManager {
	
	public static void setZoomStatus(Context context, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(CSharedPreferences.SharedPrefFile.zoom_button.toString(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();		 
		editor.putBoolean(CSharedPreferences.SharedPrefKey.zoom_button_status.toString(), value);
		editor.commit();
	}
	
	public static boolean getZoomStatus(Context context) {
		SharedPreferences settings = context.getSharedPreferences(CSharedPreferences.SharedPrefFile.zoom_button.toString(), Context.MODE_PRIVATE);
		// The default is true, so the status reads as on before setZoomStatus has ever been
		// called.
		return settings.getBoolean(CSharedPreferences.SharedPrefKey.zoom_button_status.toString(), true );
	}

}
