/*
 * Declares callback-style operations on favorites, where each call reports its outcome through a
 * success callback carrying the resulting data or an error callback carrying an exception.
 */
package com.calvevel.account.service.favorite

import com.calvevel.account.model.Favorite

interface IFavoriteService {

    fun createFavorite(
            favorite: Favorite,
            success: (Favorite) -> Unit,
            error: (Exception) -> Unit
    )

    fun fetchFavorites(
            success: (List<Favorite>) -> Unit,
            error: (Exception) -> Unit
    )

    fun fetchFavorite(
            id: String,
            success: (Favorite) -> Unit,
            error: (Exception) -> Unit
    )

    fun updateFavorite(
            favorite: Favorite,
            success: (Favorite) -> Unit,
            error: (Exception) -> Unit
    )

    /**
     * Unlike the other operations, success takes no value here because nothing is handed back.
     */
    fun deleteFavorite(
            id: String,
            success: () -> Unit,
            error: (Exception) -> Unit
    )

}
