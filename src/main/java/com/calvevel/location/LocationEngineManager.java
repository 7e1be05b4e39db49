/*
 * Holds one location engine for the whole process, set and read through static methods with no
 * locking; it is null until setLocationEngine is called.
 */
package com.calvevel.location;

import androidx.annotation.Nullable;

import com.mapbox.android.core.location.LocationEngine;

/**
 * Holds the location engine that the map's location component uses.
 */
public final class LocationEngineManager {

    @Nullable
    private static LocationEngine locationEngine;

    private LocationEngineManager() {
    }

    @Nullable
    public static LocationEngine getLocationEngine() {
        return locationEngine;
    }

    public static void setLocationEngine(@Nullable LocationEngine engine) {
        locationEngine = engine;
    }
}
