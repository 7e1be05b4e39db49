/*
 * Checks the my-trips prerequisites in a fixed order, consent first and then location permission.
 * It reports at most one missing requirement, and areRequirementsMet is derived from that same
 * list so the two answers always agree.
 */
package com.calvevel.mytrips

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

class RequirementManagerImpl : RequirementManager {

    private fun isLocationPermissionGranted(context: Context): Boolean {

        // On Android 10 (Q) and later, background location is checked, and on earlier versions
        // fine location is checked instead.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        } else {
            Manifest.permission.ACCESS_FINE_LOCATION
        }
        return ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    override fun areRequirementsMet(contextActivity: Context, config: MyTripsConfig): Boolean =
        missingRequirements(contextActivity, config).isEmpty()

    override fun missingRequirements(
        activityContext: Context,
        config: MyTripsConfig
    ): List<MissingRequirement> {

        val missingRequirements = ArrayList<MissingRequirement>()

        // Because of the else-if, location permission is only checked once consent is given, so
        // the list never holds both requirements.
        if (!config.isRGPDAccepted) {
            missingRequirements.add(RGPDRequirement(R.string.my_trips_missing_rgpd))
        } else if (!isLocationPermissionGranted(activityContext)) {
            missingRequirements.add(PermissionRequirement(R.string.my_trips_missing_permission))
        }

        return missingRequirements
    }
}
