/*
 * Stores a MapViewMode preference as the decimal string of its ordinal and reads it back into the
 * enum, keeping the given default when the text does not parse or the number is out of range.
 */
package com.calvevel.app.upgrade;

import android.content.SharedPreferences;
import android.util.Log;

import com.calvevel.map.MapViewMode;

import java.text.NumberFormat;
import java.text.ParseException;

public class MapViewModePreferenceAccessor implements PreferenceAccessor<MapViewMode> {

    private static final String TAG = "MapViewModePreferenceReader";

    /*
     * (non-Javadoc)
     * 
     * @see com.calvevel.app.upgrade.PreferenceAccessor#read(android.content.SharedPreferences,
     * java.lang.String, java.lang.Object)
     */
    @Override
    public MapViewMode read(SharedPreferences sharedPreferences, String prefKeyString,
            MapViewMode defaultValue) {

        // A missing key yields the default's own ordinal, so the lookup below returns the default
        // unchanged.
        String mapViewModeStr = sharedPreferences
                .getString(prefKeyString, String.valueOf(defaultValue.ordinal()));

        NumberFormat nbFmt = NumberFormat.getInstance();
        nbFmt.setGroupingUsed(false);
        nbFmt.setMaximumFractionDigits(0);
        nbFmt.setMinimumFractionDigits(0);

        try {
            Integer ordinal = nbFmt.parse(mapViewModeStr).intValue();
            try {
                // An ordinal outside the enum, such as -1, throws here and is logged, leaving the
                // default.
                MapViewMode mapViewMode = MapViewMode.values()[ordinal];
                defaultValue = mapViewMode;
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, e.getMessage());
            }
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage());
        }

        return defaultValue;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.calvevel.app.upgrade.PreferenceAccessor#write(android.content.SharedPreferences,
     * java.lang.String, java.lang.Object)
     */
    @Override
    public void write(SharedPreferences sharedPreferences, String preferenceKeyString,
            MapViewMode mapViewMode) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // read parses this ordinal back, so reordering the MapViewMode constants changes what
        // stored values mean.
        editor.putString(preferenceKeyString, Integer.toString(mapViewMode.ordinal()));
        editor.commit();
    }

}
