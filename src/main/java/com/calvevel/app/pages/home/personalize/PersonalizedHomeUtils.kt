/*
 * Decides whether the GPS home launch is enabled. The route's canUseGps value wins when the route
 * provides one; otherwise the vehicle type decides.
 */
package com.calvevel.app.pages.home.personalize

import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute

object PersonalizedHomeUtils {
    /**
     * Enable GPS home for specific vehicle types : walk, motorbike and car
     */
    fun isGPSHomeLaunchEnabled(vehicleType: String?): Boolean = isGPSHomeLaunchEnabled(vehicleType, null)

    fun isGPSHomeLaunchEnabled(vehicleType: String?, calvevelMultiPathRoute: CalvevelMultiPathRoute?): Boolean {
        // The when-branch runs when the route is null or gives no canUseGps value. Then only
        // "pieton", "motorbike" and "voiture" give true, and null or any other type gives false.
        return calvevelMultiPathRoute?.canUseGps ?: when(vehicleType) {
            "pieton", "motorbike", "voiture" -> true
            else -> false
        }
    }
}
