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
    public static boolean isTrackingChanged(int cameraMode1, int cameraMode2) {
        return isTrackingMode(cameraMode1) != isTrackingMode(cameraMode2);
    }

    /** Maps a narrow value to 16 or 22 and a wide value to 32 or 34, depending on the flag. */
    public static int withBearing(int cameraMode, boolean compass) {
        // compass picks 16 or 32, otherwise 22 or 34. Unknown values are returned unchanged.
        switch (cameraMode) {
            case CameraMode.NONE:
            case CameraMode.NONE_COMPASS:
            case CameraMode.NONE_GPS:
                return compass ? CameraMode.NONE_COMPASS : CameraMode.NONE_GPS;
            case CameraMode.TRACKING:
            case CameraMode.TRACKING_COMPASS:
            case CameraMode.TRACKING_GPS:
            case CameraMode.TRACKING_GPS_NORTH:
                return compass ? CameraMode.TRACKING_COMPASS : CameraMode.TRACKING_GPS;
        }
        return cameraMode;
    }

    /** Maps 16 and 22 to 8, and 32, 34 and 36 to 24. */
    public static int withoutBearing(int cameraMode) {
        switch (cameraMode) {
            case CameraMode.NONE_COMPASS:
            case CameraMode.NONE_GPS:
                return CameraMode.NONE;
            case CameraMode.TRACKING_COMPASS:
            case CameraMode.TRACKING_GPS:
            case CameraMode.TRACKING_GPS_NORTH:
                return CameraMode.TRACKING;
        }
        return cameraMode;
    }

    /** Maps a wide value to its narrow counterpart: 24 and 36 to 8, 32 to 16, 34 to 22. */
    public static int withoutTracking(int cameraMode) {
        switch (cameraMode) {
            case CameraMode.TRACKING:
            case CameraMode.TRACKING_GPS_NORTH:
                return CameraMode.NONE;
            case CameraMode.TRACKING_COMPASS:
                return CameraMode.NONE_COMPASS;
            case CameraMode.TRACKING_GPS:
                return CameraMode.NONE_GPS;
        }
        return cameraMode;
    }

    /**
     * True for the values withBearing gives with compass set.
     */
    public static boolean isCompassMode(int cameraMode) {
        return cameraMode == CameraMode.NONE_COMPASS || cameraMode == CameraMode.TRACKING_COMPASS;
    }

    /**
     * True for the values withBearing gives with compass clear.
     */
    public static boolean isGpsMode(int cameraMode) {
        return cameraMode == CameraMode.TRACKING_GPS || cameraMode == CameraMode.NONE_GPS;
    }

    public static boolean isTrackingMode(int cameraMode) {
        return cameraMode == CameraMode.TRACKING_COMPASS || cameraMode == CameraMode.TRACKING || cameraMode == CameraMode.TRACKING_GPS_NORTH || cameraMode == CameraMode.TRACKING_GPS;
    }

    /** Maps a narrow value to its wide counterpart: 8 to 36, 16 to 32, 22 to 34. */
    public static int withTracking(int cameraMode) {
        // With withoutTracking this round-trips: 8 to 36 to 8, 16 to 32 to 16. Other values pass
        // through.
        switch (cameraMode) {
            case CameraMode.NONE:
                return CameraMode.TRACKING_GPS_NORTH;
            case CameraMode.NONE_COMPASS:
                return CameraMode.TRACKING_COMPASS;
            case CameraMode.NONE_GPS:
                return CameraMode.TRACKING_GPS;
        }
        return cameraMode;
    }
}
