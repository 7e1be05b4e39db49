/*
 * Enum of boolean preferences, each supplying a key, a default and a shared file name.
 */
package com.calvevel.app;

import com.calvevel.preference.PreferencesHelper;

public enum CalvevelBooleanPrefs implements PreferencesHelper.CalvevelPref<Boolean> {
	GEOLOC_TRACKING(true);

	private static final String PREF_FILE = "mappybooleanprefs";

	private final boolean mDefaultValue;

	private CalvevelBooleanPrefs(boolean defautValue) {
		this.mDefaultValue = defautValue;
	}

	@Override
	public String getKey() {
		// The key is the constant's name, so renaming a constant orphans its stored value.
		return name();
	}

	@Override
	public Boolean getDefaultValue() {
		return mDefaultValue;
	}

	@Override
	public String getPrefFile() {
		return PREF_FILE;
	}

}
