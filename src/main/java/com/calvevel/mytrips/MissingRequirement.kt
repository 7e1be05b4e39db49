package com.calvevel.mytrips

import androidx.annotation.StringRes

/**
 * Represents a missing Permission or Setting, with the string resource explaining it.
 */
sealed class MissingRequirement(@StringRes val explanationId: Int)
