/*
 * Builds a User from a decoded JWT, taking the user id from the sub claim.
 */
package com.calvevel.account.utils.factory

import com.calvevel.account.model.User
import com.calvevel.account.network.jwt.JsonWebToken

internal fun JsonWebToken.toUser() = User(
    id = this.sub,
    legacyId = this.legacyId,
    name = this.name,
    picture = this.picture
)
