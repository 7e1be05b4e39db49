package com.calvevel.app.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvevel.app.sharedpreferences.CSharedPreferences;

/**
* Persistent storage of Ad4Screen's HellId
*/
public class AD4ScreenHellId {
	/**
	 * Sentinel returned when nothing has been stored; isSet treats a stored value equal to it as
	 * unset.
	 */
	private static final String DEFAULT_VALUE = "unknow id";

	/**
	 * Set the hellid for later retrieve by any component.
	 * @param context application context
	 * @param hellId hellId
	 */
	public static void setHellId(Context context, String hellId) {

		SharedPreferences settings = context.getSharedPreferences(CSharedPreferences.SharedPrefFile.AD4SCREEN_HELL.toString(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(CSharedPreferences.SharedPrefKey.AD4SCREEN_HELL_ID.toString(), hellId);
		// commit writes synchronously, so a getHellId right after this call reads the new value.
		editor.commit();
	}

	/**
	 * Retrieve previously set hellId.
	 * @param context application context.
	 * @return hellId.
	 */
	public static String getHellId(Context context) {
		SharedPreferences settings = context.getSharedPreferences(CSharedPreferences.SharedPrefFile.AD4SCREEN_HELL.toString(),
				Context.MODE_PRIVATE);
		return settings.getString(CSharedPreferences.SharedPrefKey.AD4SCREEN_HELL_ID.toString(), DEFAULT_VALUE);
	}

	/**
	 * Get the status of hellId.
	 * @param context the application context
	 * @return true if the value is set false else.
	 */
	public static boolean isSet(Context context) {
		SharedPreferences settings = context.getSharedPreferences(CSharedPreferences.SharedPrefFile.AD4SCREEN_HELL.toString(),
				Context.MODE_PRIVATE);
		// Compares against the sentinel rather than checking whether the key exists, so storing
		// "unknow id" itself reads as not set.
		return !settings.getString(CSharedPreferences.SharedPrefKey.AD4SCREEN_HELL_ID.toString(), DEFAULT_VALUE).equals(DEFAULT_VALUE);
	}
}
