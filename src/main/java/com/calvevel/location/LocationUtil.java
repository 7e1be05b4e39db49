package com.calvevel.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.core.location.LocationManagerCompat;

import com.calvevel.utils.PermissionHelper;

/**
 * Location permission and setting checks, and the start and stop of location updates.
 */
public final class LocationUtil {

    /** Request code of the location settings screen, answered in the activity's onActivityResult. */
    public static final int LOCATION_SETTINGS_REQUEST_CODE = 200;

    private LocationUtil() {
    }

    public static boolean isLocationServicesEnabled(@Nullable Context context) {
        LocationManager locationManager = context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && isLocationServicesEnabled(locationManager);
    }

    static boolean isLocationServicesEnabled(LocationManager locationManager) {
        return LocationManagerCompat.isLocationEnabled(locationManager);
    }

    /**
     * Asks for the location permission when it is missing; otherwise the same as
     * {@link #isLocationAvailable(Activity, CalvevelLocationManager.OnLocationRequestCallback)}.
     */
    public static boolean canLocalize(@Nullable Activity activity, @Nullable CalvevelLocationManager.OnLocationRequestCallback callback) {
        if (activity == null || !PermissionHelper.askForFineLocationPermission(activity)) {
            return false;
        }
        return isLocationAvailable(activity, callback);
    }

    /**
     * With the location setting on, the callback is told at once and true is returned. Otherwise
     * the user is sent to the setting.
     */
    public static boolean isLocationAvailable(@Nullable Activity activity, @Nullable CalvevelLocationManager.OnLocationRequestCallback callback) {
        if (activity == null) {
            return false;
        }
        if (isLocationServicesEnabled(activity)) {
            if (callback != null) {
                callback.onLocationRequestResult(CalvevelLocationManager.getInstance().getCurrentLocation() != null);
            }
            return true;
        }
        requestLocationIfNotAvailable(activity);
        return false;
    }

    /**
     * Opens the device's location setting when it is off.
     */
    public static void requestLocationIfNotAvailable(@Nullable Activity activity) {
        if (activity != null && !isLocationServicesEnabled(activity)) {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_SETTINGS_REQUEST_CODE);
        }
    }

    public static void resumeLocation(Context context) {
        CalvevelLocationManager.getInstance().start(context);
    }

    public static void pauseLocation() {
        CalvevelLocationManager.getInstance().stop();
    }
}
