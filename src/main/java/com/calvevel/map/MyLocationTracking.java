/*
 * Integer constants for location tracking (none or follow), checked at compile time through the
 * Mode annotation.
 */
package com.calvevel.map;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MyLocationTracking {
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TRACKING_NONE, TRACKING_FOLLOW})
    public @interface Mode {

    }

    public static final int TRACKING_NONE = 0;
    public static final int TRACKING_FOLLOW = 1;
}
