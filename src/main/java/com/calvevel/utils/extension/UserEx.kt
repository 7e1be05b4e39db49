/*
 * Yields the User's legacyId when non-null, otherwise its id.
 */
package com.calvevel.utils.extension

import com.calvevel.account.model.User

internal val User.analyticId: String
    get() = legacyId ?: id
