/*
 * Checks and requests Android runtime permissions for an Activity or a Fragment. Each ask method
 * first finds which permissions are denied. Only if some are denied does it request the whole set,
 * under a request code chosen from the first permission, and it returns false. Otherwise it
 * returns true. The permission result is then checked with isPermissionGranted, which compares the
 * code it receives with the expected one.
 */
package com.calvevel.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * Separate codes let a result callback tell which kind of request it is answering.
     */
    public static final int LOCATION_REQUEST_CODE = 100;
    public static final int CONTACT_REQUEST_CODE = 101;
    public static final int BACKGROUND_LOCATION_REQUEST_CODE = 102;

    /**
     * Returns the denied permissions in input order. A null or empty array gives an empty list.
     */
    public static List<String> findDeniedPermissions(Context context, @Nullable String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                if (!checkPermission(context, permission)) {
                    deniedPermissions.add(permission);
                }
            }
        }
        return deniedPermissions;
    }

    public static boolean checkPermission(Context context, String permissionName) {
        return ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only when none of the five listed permissions is granted. One granted
     * permission is enough to return false.
     */
    public static boolean areAllPermissionsDenied(Context context) {
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // From API 29 on, the last slot holds background location instead of external storage
        // writing, so storage writing is no longer checked there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            permissions[4] = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
        for (String permission : permissions) {
            if (checkPermission(context, permission)) return false;
        }
        return true;
    }

    /**
     * The background location permission exists only from API 29, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static boolean askForBackgroundLocationPermission(Activity activity) {
        return askForLocationPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    public static boolean askForCoarseLocationPermission(Activity activity) {
        return askForLocationPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean askForFineLocationPermission(Activity activity) {
        return askForLocationPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean askForReadContactPermission(Activity activity) {
        return askForPermissions(activity, Manifest.permission.READ_CONTACTS);
    }

    public static boolean askForReadContactPermission(Fragment fragment) {
        return askForPermissions(fragment, Manifest.permission.READ_CONTACTS);
    }

    /**
     * Every name is requested together under one code, and that code depends only on the first
     * name.
     */
    public static boolean askForLocationPermission(Activity activity, String... permissionName) {
        int requestCode = requestCodeFor(permissionName);
        return askPermission(activity, permissionName, requestCode);
    }

    public static boolean askForPermissions(Activity activity, String... permissions) {
        int requestCode = requestCodeFor(permissions);
        return askPermission(activity, permissions, requestCode);
    }

    public static boolean askForPermissions(Fragment fragment, String... permissions) {
        int requestCode = requestCodeFor(permissions);
        return askPermission(fragment, permissions, requestCode);
    }

    /**
     * Maps the first requested permission to its request code.
     */
    public static int requestCodeFor(String[] permissionName) {
        // Every path that does not throw overwrites this value.
        int requestCode = LOCATION_REQUEST_CODE;
        if (permissionName.length < 1) {
            throw new IllegalArgumentException("permissionName must be one among : " + Manifest.permission.ACCESS_FINE_LOCATION
                    + ", " + Manifest.permission.ACCESS_COARSE_LOCATION
                    + ", " + Manifest.permission.READ_CONTACTS);
        } else {
            switch (permissionName[0]) {
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    requestCode = LOCATION_REQUEST_CODE;
                    break;
                case Manifest.permission.READ_CONTACTS:
                    requestCode = CONTACT_REQUEST_CODE;
                    break;
                case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                    requestCode = BACKGROUND_LOCATION_REQUEST_CODE;
                    break;
                default:
                    throw new IllegalArgumentException("permissionName must be one among : "
                            + Manifest.permission.ACCESS_FINE_LOCATION
                            + ", " + Manifest.permission.ACCESS_COARSE_LOCATION
                            + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "," + Manifest.permission.ACCESS_BACKGROUND_LOCATION : "")
                            + ", " + Manifest.permission.READ_CONTACTS);
            }
        }
        return requestCode;
    }

    /**
     * A null or empty array finds nothing denied, so the method returns true without a request.
     * When anything is denied, all given permissions are requested, granted ones included.
     */
    public static boolean askPermission(Activity activity, @Nullable String[] permissions, int requestCode) {
        List<String> deniedPermissions = findDeniedPermissions(activity, permissions);

        if (!deniedPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return false;
        }
        return true;
    }

    public static boolean askPermission(Fragment fragment, @Nullable String[] permissions, int requestCode) {
        // The context comes from the fragment, and the result is delivered to the fragment's own
        // permission callback rather than to its activity.
        List<String> deniedPermissions = findDeniedPermissions(fragment.getContext(), permissions);

        if (!deniedPermissions.isEmpty()) {
            fragment.requestPermissions(permissions, requestCode);
            return false;
        }
        return true;
    }

    public static boolean checkForFineLocationPermission(Context context) {
        return checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean checkForCoarseLocationPermission(Context context) {
        return checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean checkForReadContactPermission(Context context) {
        return checkPermission(context, Manifest.permission.READ_CONTACTS);
    }

    public static boolean checkForBackgroundLocationPermission(Context context) {
        String permissionName;
        // Before API 29 there is no separate background permission, and fine location covers
        // background use, so that permission is checked instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionName = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
        } else {
            permissionName = Manifest.permission.ACCESS_FINE_LOCATION;
        }
        return checkPermission(context, permissionName);
    }

    /**
     * @return True if request code is location code and all permissions are granted, false otherwise
     */
    public static boolean isLocationGranted(int requestCode, int[] grantResults) {
        return isPermissionGranted(requestCode, LOCATION_REQUEST_CODE, grantResults);
    }

    /**
     * @return True if request code is contact code and all permissions are granted, false otherwise
     */
    public static boolean isReadContactsGranted(int requestCode, int[] grantResults) {
        return isPermissionGranted(requestCode, CONTACT_REQUEST_CODE, grantResults);
    }

    /**
     * All results must be granted and the code must match. For example, code 100 with {GRANTED,
     * DENIED} gives false. An empty results array also gives false.
     */
    public static boolean isPermissionGranted(int requestCode, int expectedRequestCode, int[] grantResults) {
        boolean permissionGranted = false;
        if (requestCode == expectedRequestCode && grantResults.length > 0) {
            permissionGranted = true;
            for (int result : grantResults) {
                permissionGranted &= result == PackageManager.PERMISSION_GRANTED;
            }
        }
        return permissionGranted;
    }

}
