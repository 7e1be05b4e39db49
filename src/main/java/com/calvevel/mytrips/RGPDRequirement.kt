package com.calvevel.mytrips

import androidx.annotation.StringRes

/**
 * A missing requirement for consent that holds the string resource explaining it.
 */
class RGPDRequirement(@StringRes explanationId: Int) : MissingRequirement(explanationId)
