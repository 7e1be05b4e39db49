/*
 * Contract for checking whether the my-trips prerequisites hold, and for listing the ones that are
 * missing.
 */
package com.calvevel.mytrips

import android.content.Context

interface RequirementManager {
    fun areRequirementsMet(contextActivity: Context, config: MyTripsConfig): Boolean
    fun missingRequirements(activityContext: Context, config: MyTripsConfig): List<MissingRequirement>
}
