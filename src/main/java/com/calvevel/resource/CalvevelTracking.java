/*
 * Gives each install a stable ID: a random UUID made on first request, stored in preferences and
 * read back on later calls.
 */
package com.calvevel.resource;

import android.content.Context;

import com.calvevel.preference.PreferencesHelper;
import com.calvevel.preference.StringPrefs;

import java.util.UUID;

public class CalvevelTracking {

	public synchronized static String getApplicationId(Context context) {
		String id = PreferencesHelper.getInstance(context.getApplicationContext()).getString(StringPrefs.PREF_UNIQUE_ID);
		// An empty stored value means no ID exists yet; the method is synchronized so that two
		// first callers cannot store different UUIDs.
		if ("".equals(id)) {
			id = UUID.randomUUID().toString();
			PreferencesHelper.getInstance(context.getApplicationContext()).set(StringPrefs.PREF_UNIQUE_ID, id);
		}
		return id;
	}
}
