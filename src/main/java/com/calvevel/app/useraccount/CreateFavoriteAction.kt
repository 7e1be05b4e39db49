package com.calvevel.app.useraccount

import androidx.lifecycle.MutableLiveData

import com.calvevel.account.model.Favorite
import com.calvevel.account.utils.extension.createFavorite
import com.calvevel.app.useraccount.data.State

/**
 * Action used to create a lambda that will create a new favorite
 *
 * @property liveData [MutableLiveData] instance to use to notify the [State] instances
 * @property viewModel [AuthViewModel] instance
 * @property favorite The [Favorite] instance to create
 */
class CreateFavoriteAction(private val liveData: MutableLiveData<State<Favorite>>,
                           private val viewModel: AuthViewModel,
                           private val favorite: Favorite) {
    /**
     * Create a new favorite
     */
    suspend operator fun invoke() {
        try {
            val newFavorite = viewModel.userDataService.createFavorite(favorite)
            // If the repository holds no list yet, favorites stays null, so null is stored and
            // emitted while Success is still posted.
            val favorites = viewModel.favoriteRepository.favorites?.toMutableList()?.also {
                it.add(newFavorite)
            }
            viewModel.favoriteRepository.favorites = favorites

            viewModel.favorites.value = favorites
            liveData.value = State.Success(newFavorite)
        } catch (e: Exception) {
            liveData.value = State.Error(e)
        } finally {
            liveData.value = State.Complete()
        }
    }
}
