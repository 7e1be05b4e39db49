package com.calvevel.app.upgrade;

import android.content.SharedPreferences;

/**
 * This interface describes the methods used to read in and write to a preference.
 * </p>
 */
public interface PreferenceAccessor<T> {

    /**
     * <p>
     * Read in a preference
     * </p>
     * 
     * @param sharedPreferences the shared preference object
     * @param prefKeyString The key of the preference to read against
     * @param defaultValue The default value to return should the shared preference not be found
     * @return The preference object being read
     */
    T read(SharedPreferences sharedPreferences, String prefKeyString, T defaultValue);

    /**
     * <p>
     * Write to the specified preference.
     * </p>
     * 
     * @param sharedPreferences the shared preferences object
     * @param preferenceKeyString The specific preference to write to
     * @param value The value to set the specific preference for
     */
    void write(SharedPreferences sharedPreferences, String preferenceKeyString, T value);

}
