/*
 * Read-write access to the saved Preferences object, which may be null.
 */
package com.calvevel.account.repository.preference

import com.calvevel.account.model.Preferences

interface IPreferenceRepository {
    var preferences: Preferences?
}
