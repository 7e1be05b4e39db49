package com.calvevel.account.repository.favorite

import com.calvevel.account.model.Favorite

/**
 * A null result means nothing is stored or null was last set.
 */
internal interface IFavoriteRepository {
    fun getFavorites(): List<Favorite>?
    fun setFavorites(value: List<Favorite>?)
}
