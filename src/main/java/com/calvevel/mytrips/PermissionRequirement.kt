package com.calvevel.mytrips

import androidx.annotation.StringRes

/**
 * A missing requirement for location permission that holds the string resource explaining it.
 */
class PermissionRequirement(@StringRes explanationId:Int) : MissingRequirement(explanationId)
