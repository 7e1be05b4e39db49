package com.calvevel.app.useraccount

import com.calvevel.account.model.Favorite

/**
 * Class to use to create a lambda that tests the UUID of a favorite against another one
 */
class FavoriteUuidMatcher(private val favorite: Favorite): (Favorite) -> Boolean {
    /**
     * Check if the [Favorite.uuid] of the given favorite is the same as the one set in the constructor.
     */
    override fun invoke(other: Favorite): Boolean {
        // Only the uuid is compared, so favorites whose other fields differ still match.
        return other.uuid == favorite.uuid
    }
}
