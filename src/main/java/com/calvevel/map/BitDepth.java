package com.calvevel.map;

import com.mapbox.mapboxsdk.location.modes.CameraMode;

/**
 * Conversions between the narrow (8, 16, 22) and wide (24, 32, 34, 36) depth values.
 */
public class BitDepth {
    /**
     * True only when exactly one value is wide. Unknown values count as narrow, so 8 vs 36 is true
     * and 16 vs 22 is false.
     */
    public static boolean isDepthChanged(int bitsDepth1, int bitsDepth2) {
        return isWideDepth(bitsDepth1) != isWideDepth(bitsDepth2);
    }

    /** Maps a narrow value to 16 or 22 and a wide value to 32 or 34, depending on the flag. */
    public static int applyFlag(int bitsDepth, boolean toRight) {
        // toRight picks 16 or 32, otherwise 22 or 34. Unknown values are returned unchanged.
        switch (bitsDepth) {
            case CameraMode.NONE:
            case CameraMode.NONE_COMPASS:
            case CameraMode.NONE_GPS:
                return toRight ? CameraMode.NONE_COMPASS : CameraMode.NONE_GPS;
            case CameraMode.TRACKING:
            case CameraMode.TRACKING_COMPASS:
            case CameraMode.TRACKING_GPS:
            case CameraMode.TRACKING_GPS_NORTH:
                return toRight ? CameraMode.TRACKING_COMPASS : CameraMode.TRACKING_GPS;
        }
        return bitsDepth;
    }

    /** Maps 16 and 22 to 8, and 32, 34 and 36 to 24. */
    public static int toBaseDepth(int bitsDepth) {
        switch (bitsDepth) {
            case CameraMode.NONE_COMPASS:
            case CameraMode.NONE_GPS:
                return CameraMode.NONE;
            case CameraMode.TRACKING_COMPASS:
            case CameraMode.TRACKING_GPS:
            case CameraMode.TRACKING_GPS_NORTH:
                return CameraMode.TRACKING;
        }
        return bitsDepth;
    }

    /** Maps a wide value to its narrow counterpart: 24 and 36 to 8, 32 to 16, 34 to 22. */
    public static int toCompactDepth(int bitsDepth) {
        switch (bitsDepth) {
            case CameraMode.TRACKING:
            case CameraMode.TRACKING_GPS_NORTH:
                return CameraMode.NONE;
            case CameraMode.TRACKING_COMPASS:
                return CameraMode.NONE_COMPASS;
            case CameraMode.TRACKING_GPS:
                return CameraMode.NONE_GPS;
        }
        return bitsDepth;
    }

    /**
     * True for the values applyFlag gives with toRight set.
     */
    public static boolean isHalfDepth(int bitsDepth) {
        return bitsDepth == CameraMode.NONE_COMPASS || bitsDepth == CameraMode.TRACKING_COMPASS;
    }

    /**
     * True for the values applyFlag gives with toRight clear.
     */
    public static boolean isAltDepth(int bitsDepth) {
        return bitsDepth == CameraMode.TRACKING_GPS || bitsDepth == CameraMode.NONE_GPS;
    }

    public static boolean isWideDepth(int bitsDepth) {
        return bitsDepth == CameraMode.TRACKING_COMPASS || bitsDepth == CameraMode.TRACKING || bitsDepth == CameraMode.TRACKING_GPS_NORTH || bitsDepth == CameraMode.TRACKING_GPS;
    }

    /** Maps a narrow value to its wide counterpart: 8 to 36, 16 to 32, 22 to 34. */
    public static int toWideDepth(int bitsDepth) {
        // With toCompactDepth this round-trips: 8 to 36 to 8, 16 to 32 to 16. Other values pass
        // through.
        switch (bitsDepth) {
            case CameraMode.NONE:
                return CameraMode.TRACKING_GPS_NORTH;
            case CameraMode.NONE_COMPASS:
                return CameraMode.TRACKING_COMPASS;
            case CameraMode.NONE_GPS:
                return CameraMode.TRACKING_GPS;
        }
        return bitsDepth;
    }
}
