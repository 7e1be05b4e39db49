/*
 * Declares callback-style reading and updating of Preferences, delivering the resulting
 * Preferences or an exception to the caller's callbacks.
 */
package com.calvevel.account.service.preference

import com.calvevel.account.model.Preferences

interface IPreferenceService {

    fun fetchPreferences(
            success: (Preferences) -> Unit,
            error: (Exception) -> Unit
    )

    fun updatePreferences(
            preferences: Preferences,
            success: (Preferences) -> Unit,
            error: (Exception) -> Unit
    )
}
