package com.pellenia;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Checks permission state.
 */
public final class PermissionChecker {

    /**
     * Checks if ACCESS_COARSE_LOCATION permissions is granted.
     *
     * @param context application context
     * @return true if ACCESS_COARSE_LOCATION permissions is granted; otherwise, returns false
     */
    public static boolean hasCoarseLocationPermission(Context context) {
        // Coarse location only. Fine location has its own check below and does not satisfy this
        // one.
        return hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }


    /**
     * Checks if ACCESS_FINE_LOCATION permissions is granted.
     *
     * @param context application context
     * @return true if ACCESS_FINE_LOCATION permissions is granted; otherwise, returns false
     */
    public static boolean hasFineLocationPermission(Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }


    /**
     * Checks the specified permission.
     *
     * @param context application context
     * @param permission permission to be tested
     * @return true if the permission is granted; otherwise, returns false
     */
    public static boolean hasPermission(Context context, String permission) {
        // Compares the result with PERMISSION_GRANTED. Any other result, such as a denied
        // permission, returns false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

}
