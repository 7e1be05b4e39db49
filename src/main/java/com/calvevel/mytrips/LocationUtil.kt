/*
 * Drives the location permission flow for an activity. It checks fine location first, then
 * background location on Android Q and later. It then prompts, opens the app's settings page, or
 * runs the caller's callback. The callback runs only when background location is already granted
 * on Q and later.
 */
package com.calvevel.mytrips

import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

import com.calvevel.utils.PermissionHelper

object LocationUtil {

    /**
     * Opens this app's details page in system settings; the result returns to the activity under
     * request code 105.
     */
    private fun openAppSettings(activity: AppCompatActivity) {
        val appSettingsIntent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        appSettingsIntent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivityForResult(appSettingsIntent, 105)
    }

    /**
     * Request location permission according to current requirements.
     */
    fun makePermissionRequest(
        activity: AppCompatActivity,
        /**
         * true for requesting foreground permission
         */
        isForegroundRequested: Boolean,
        callback: (() -> Unit)?
    ) {
        if (!PermissionHelper.checkForFineLocationPermission(activity)) {
            // On Q and later, missing fine location sends the user to settings instead of showing
            // a runtime prompt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                openAppSettings(activity)
            } else {
                PermissionHelper.askForFineLocationPermission(activity)
            }
        } else if (isForegroundRequested && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requestBackgroundLocation(activity) { callback?.invoke() }
        } else {
            openAppSettings(activity)
        }
    }

    /**
     * Start background location permission request flow, invoke callback when already granted.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun requestBackgroundLocation(
        activity: AppCompatActivity,
        callback: (() -> Unit)?
    ) {
        if (PermissionHelper.checkForBackgroundLocationPermission(activity)) {
            callback?.invoke()
        } else {
            // Only prompts here; the callback is not invoked, so any follow-up must come from the
            // activity's permission result.
            PermissionHelper.askForBackgroundLocationPermission(activity)
        }
    }
}
