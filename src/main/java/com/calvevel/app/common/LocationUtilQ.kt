/*
 * Handles location permission on Android 10 (Q) and later: asking for fine location, checking
 * background location and sending the user to the app's settings. The Int constants are the return
 * codes of the ask methods. OLD_BEHAVIOR means the Q-only path did not run, either because the
 * device is below Q or because fine location is already granted. isPermissionGranted reads the
 * permission and result arrays that a permission request returns.
 */
package com.calvevel.app.common

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import com.pellenia.DataXY
import com.calvevel.app.R
import com.calvevel.location.LocationUtil
import com.calvevel.location.CalvevelLocationManager.OnLocationRequestCallback
import com.calvevel.calvevel_common_ui.CalvevelDialog.DialogYesNoListener
import com.calvevel.calvevel_common_ui.CalvevelDialog.CalvevelDialogBuilder
import com.calvevel.utils.PermissionHelper

object LocationUtilQ {

    /**
     * Marks Int return values meant to be one of the constants below; it is kept at runtime but
     * does not restrict the values.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.TYPE)
    annotation class StateLoc

    const val PERMISSION_NOT_GRANTED = 0
    const val LOCATION_AVAILABLE = 1
    const val LOCATION_NOT_AVAILABLE = 2
    const val OLD_BEHAVIOR = -1

    /**
     * Linear search that returns the first matching index, or -1 when the permission is absent or
     * the array is empty.
     */
    fun indexOf(permission: String, permissions: Array<String>): Int {
        for (i in 0..permissions.size - 1) {
            if (permissions[i] == permission) {
                return i
            }
        }
        return -1
    }

    /**
     * Also requires the index to fall inside grantResults; e.g. permissions [COARSE, FINE] with
     * grantResults [GRANTED] gives index 1, which is out of range, so the result is false.
     */
    fun isPermissionGranted(permission: String, permissions: Array<String>, grantResults: IntArray): Boolean {
        val permissionIndex = indexOf(permission, permissions)
        return permissionIndex >= 0 && permissionIndex < grantResults.size && grantResults[permissionIndex] == PackageManager.PERMISSION_GRANTED
    }

    /**
     * request location
     */
    fun askFinePermission(activity: FragmentActivity?): Int {

        // A true return from askForLocationPermission maps straight to LOCATION_AVAILABLE, with no
        // check that location is switched on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !PermissionHelper.checkForFineLocationPermission(activity)) {
            return if (PermissionHelper.askForLocationPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                LOCATION_AVAILABLE
            } else {
                PERMISSION_NOT_GRANTED
            }
        }
        return OLD_BEHAVIOR
    }

    /**
     * Same as askFinePermission, but a true return also checks LocationUtil.isLocationAvailable
     * with the callback to choose between LOCATION_AVAILABLE and LOCATION_NOT_AVAILABLE.
     */
    fun askForFinePermissionAndLocationAvailable(activity: FragmentActivity?, @androidx.annotation.Nullable callback: OnLocationRequestCallback?): @StateLoc Int {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !PermissionHelper.checkForFineLocationPermission(activity)) {
            return if (PermissionHelper.askForLocationPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (LocationUtil.isLocationAvailable(activity, callback))
                    LOCATION_AVAILABLE
                else LOCATION_NOT_AVAILABLE
            } else {
                PERMISSION_NOT_GRANTED
            }
        }
        return OLD_BEHAVIOR
    }

    /**
     * Below Q there is no separate background permission, so a fine or coarse grant counts.
     */
    fun checkForBackgroundLocationPermission(context: Context?): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PermissionHelper.checkPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else {
            PermissionHelper.checkForFineLocationPermission(context) || PermissionHelper.checkForCoarseLocationPermission(context)
        }
    }

    /**
     * True only with fine location granted, Q or later, and DataXY enabled; it does not check
     * whether background location is already granted.
     */
    fun shouldRequestBackgroundPermission(context: Context): Boolean {
        return PermissionHelper.checkForFineLocationPermission(context) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && DataXY.isEnabled()
    }


    /**
     * Returns whether the dialog was shown; below Q nothing is shown and it returns false.
     */
    fun displayOpenAppSettingsDialog(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            CalvevelDialogBuilder(context)
                    .title(R.string.no_localisation)
                    .message(R.string.display_calvevel_settings)
                    .positiveButton(R.string.settings)
                    .negativeButton(R.string.my_alerting_dialog_check_notification_negative)
                    .onClickListener(object : DialogYesNoListener {
                        override fun onPositiveButtonClick() {
                            val settingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            // A "package" URI with this app's package name opens this app's own
                            // details screen.
                            settingsIntent.data = Uri.fromParts("package", context.packageName, null)
                            context.startActivity(settingsIntent)
                        }
                        // The negative button takes no action here.
                        override fun onNegativeButtonClick() {}
                    }).build().show()
            return true
        }
        return false
    }
}
