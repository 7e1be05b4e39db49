/*
 * Relays actions from the favourites screen to the account view model or the favourite helper, and
 * turns their outcomes into view callbacks. Update and delete results are observed against the
 * fragment's view lifecycle, so the view must be a MyFavoritesFragment. Only Success and Error
 * states are acted on. Each search first shows a progress dialog and records the requested type in
 * selectedType, then ends in onFavoriteSuccess or onFavoriteError, and both of these hide the
 * dialog.
 */
package com.calvevel.app.pages.favorites

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.calvevel.account.model.Favorite
import com.calvevel.app.useraccount.AuthViewModel
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.app.useraccount.data.State
import com.calvevel.app.util.IUserFavoriteHelper
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

class MyFavoritesPresenter(private val view: MyFavoritesView,
                           private val helper: IUserFavoriteHelper,
                           private val authViewModel: AuthViewModel) {
    /**
     * Updates show no progress dialog, and neither update result handler hides one.
     */
    fun updateFavorite(favorite: Favorite) {
        authViewModel.updateFavorite(favorite).observe((view as MyFavoritesFragment).viewLifecycleOwner) { onUpdateFavoriteState(it) }
    }

    private fun onUpdateFavoriteState(state: State<*>?) {
        if (state is State.Success<*>) {
            onUpdateFavoriteSuccess()
        } else if (state is State.Error<*>) {
            onUpdateFavoriteError()
        }
    }

    /**
     * position is passed through unchanged, so the view can act on the same list row on either
     * outcome.
     */
    fun onRemoveFavorite(favorite: Favorite, position: Int) {
        view.showProgressDialog()
        authViewModel.deleteFavorite(favorite).observe((view as MyFavoritesFragment).viewLifecycleOwner) { onRemoveFavoriteState(position, favorite, it) }
    }

    /**
     * Any other state, including null, is ignored, so the progress dialog stays up until a Success
     * or Error arrives.
     */
    private fun onRemoveFavoriteState(position: Int, favorite: Favorite, state: State<*>?) {
        if (state is State.Success<*>) {
            onRemoveFavoriteSuccess(position, favorite)
        } else if (state is State.Error<*>) {
            onRemoveFavoriteError(position)
        }
    }

    fun searchFavorite(context: Context,
                       favorite: Favorite,
                       type: CalvevelFavoriteType) {
        view.showProgressDialog()
        selectedType = type
        // The helper resolves favorite.address for the given type and reports back through the two
        // callbacks below.
        helper.searchFavorite(context, favorite.address, type, this::onFavoriteSuccess, this::onFavoriteError)
    }

    fun onAddFavoriteRequested(type: CalvevelFavoriteType) {
        view.onAddFavoriteRequested(type)
    }

    fun onOtherFavoriteSelected(favorite: Favorite) {
        view.showProgressDialog()
        // Default favourites are reported to the view with type OTHER, whatever the favourite
        // itself holds.
        selectedType = CalvevelFavoriteType.OTHER
        helper.searchDefaultFavorite((view as MyFavoritesFragment).viewLifecycleOwner, favorite, onSuccess = this::onFavoriteSuccess, onFailure = this::onFavoriteError, authViewModel = authViewModel)
    }

    @VisibleForTesting
    fun onRemoveFavoriteSuccess(position: Int, favorite: Favorite) {
        view.hideProgressDialog()
        view.onRemoveFavoriteSuccess(position, favorite)
    }

    @VisibleForTesting
    fun onRemoveFavoriteError(position: Int) {
        view.hideProgressDialog()
        view.onRemoveFavoriteError(position)
    }

    @VisibleForTesting
    fun onFavoriteSuccess(location: CalvevelLocation?) {
        // A null location is handled as a failure, so onFavoriteSelected never receives null.
        if (location == null) {
            onFavoriteError()
            return
        }
        view.hideProgressDialog()
        view.onFavoriteSelected(location, selectedType)
    }

    /** The type of the favourite being resolved, handed on with its location. */
    private var selectedType = CalvevelFavoriteType.OTHER

    @VisibleForTesting
    fun onFavoriteError() {
        view.hideProgressDialog()
        view.onFavoriteError()
    }

    @VisibleForTesting
    fun onUpdateFavoriteSuccess() {
        view.onUpdateFavoriteSuccess()
    }

    @VisibleForTesting
    fun onUpdateFavoriteError() {
        view.onUpdateFavoriteError()
    }
}
