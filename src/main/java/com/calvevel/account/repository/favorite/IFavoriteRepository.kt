/*
 * Read-write access to the saved favorites list, which may be null.
 */
package com.calvevel.account.repository.favorite

import com.calvevel.account.model.Favorite

interface IFavoriteRepository {
    var favorites: List<Favorite>?
}
