/*
 * Persists one route index and action index pair in a private shared-preferences file, with static
 * helpers to write, read and reset it. All three helpers use the same file and the same two keys.
 * -1 means no value, both as the read default and after clear.
 */
package com.calvevel.app.ui.route;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvevel.app.sharedpreferences.CSharedPreferences;

/* Only one active route is stored at a time */
public class RouteActive {
	public final int routeIndex;
	public final int actionIndex;
	
	public RouteActive(int routeIndex, int actionIndex) {
		this.routeIndex = routeIndex;
		this.actionIndex = actionIndex;
	}
	
	/**
	 * commit writes synchronously before returning, and its boolean result is ignored.
	 */
	public static void setActive(Context activity, RouteActive curCoord) {
		SharedPreferences settings = activity.getSharedPreferences(CSharedPreferences.SharedPrefFile.route_active.toString(), Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();

	    editor.putInt(CSharedPreferences.SharedPrefKey.active_route_index.toString(), curCoord.routeIndex);
	    editor.putInt(CSharedPreferences.SharedPrefKey.active_route_action_index.toString(), curCoord.actionIndex);

	    editor.commit();
	}
	
	public static RouteActive getActive(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences(CSharedPreferences.SharedPrefFile.route_active.toString(), Context.MODE_PRIVATE);
		// Both values fall back to -1 when nothing is stored, so callers that index routes with
		// them must have stored a value first.
		int routeIdx = settings.getInt(CSharedPreferences.SharedPrefKey.active_route_index.toString(), -1);
		int actionIdx = settings.getInt(CSharedPreferences.SharedPrefKey.active_route_action_index.toString(), -1);
		return new RouteActive(routeIdx, actionIdx);
	}

	public static void clear(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences(CSharedPreferences.SharedPrefFile.route_active.toString(), Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();

	    // clear writes -1 instead of removing the keys, which matches the defaults in getActive.
	    editor.putInt(CSharedPreferences.SharedPrefKey.active_route_index.toString(), -1);
	    editor.putInt(CSharedPreferences.SharedPrefKey.active_route_action_index.toString(), -1);

	    editor.commit();
	}
}
