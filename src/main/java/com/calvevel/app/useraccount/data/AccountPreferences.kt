/*
 * Groups the user's general preferences with optional home and work favorites and an optional
 * alert for each commute direction.
 */
package com.calvevel.app.useraccount.data

import com.calvevel.account.model.Alert
import com.calvevel.account.model.Favorite
import com.calvevel.account.model.Preferences

data class AccountPreferences(
    val preferences: Preferences,
    val home: Favorite?,
    val work: Favorite?,
    val homeToWork: Alert?,
    val workToHome: Alert?
)
