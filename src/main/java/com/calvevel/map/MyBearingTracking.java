/*
 * Integer constants for bearing tracking (none, compass, GPS), checked at compile time through the
 * Mode annotation.
 */
package com.calvevel.map;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MyBearingTracking {
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NONE, COMPASS, GPS})
    public @interface Mode {

    }

    public static final int NONE = 0;
    public static final int COMPASS = 1;
    public static final int GPS = 2;
}
