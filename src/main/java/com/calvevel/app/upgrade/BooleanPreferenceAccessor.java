/*
 * Reads and writes a Boolean preference through SharedPreferences, so the upgrade process can keep
 * on/off settings by looking up an accessor by value class.
 */
package com.calvevel.app.upgrade;

import android.content.SharedPreferences;

/**
 * This class implements the generic accessor interface for Boolean preferences.
 * </p>
 * 
 */
public class BooleanPreferenceAccessor implements PreferenceAccessor<Boolean> {

    @Override
    public Boolean read( SharedPreferences sharedPreferences, String prefKeyString, Boolean defaultValue) {
        return sharedPreferences.getBoolean(prefKeyString, defaultValue);
    }

    @Override
    public void write( SharedPreferences sharedPreferences, String preferenceKeyString, Boolean booleanValue) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(preferenceKeyString, booleanValue);
        // commit() writes synchronously, so the value is stored before write returns.
        editor.commit();
    }

}
