/*
 * Declares the callbacks that MyFavoritesPresenter drives. They show and hide a progress dialog,
 * deliver a resolved location with its favourite type, and report success or error for search,
 * removal and update.
 */
package com.calvevel.app.pages.favorites

import com.calvevel.account.model.Favorite
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

interface MyFavoritesView {
    fun showProgressDialog()

    fun hideProgressDialog()

    fun onAddFavoriteRequested(type: CalvevelFavoriteType)

    fun onFavoriteSelected(location: CalvevelLocation, type: CalvevelFavoriteType)

    fun onFavoriteError()

    fun onRemoveFavoriteError(position: Int)

    fun onRemoveFavoriteSuccess(position: Int, favorite: Favorite)

    fun onUpdateFavoriteSuccess()

    fun onUpdateFavoriteError()
}
