/*
 * Deletes one favorite through the user data service, then drops it from the repository cache and
 * republishes that list. The given LiveData receives Success or Error, then always Complete.
 */
package com.calvevel.app.useraccount

import androidx.lifecycle.MutableLiveData
import com.calvevel.account.model.Favorite
import com.calvevel.account.utils.extension.deleteFavorite
import com.calvevel.app.useraccount.data.State

internal class DeleteFavoriteStateLiveData(
    private val liveData: MutableLiveData<State<Unit>>,
    private val model: AuthViewModel,
    private val favorite: Favorite
) {

    suspend fun execute() {
        try {
            // If this throws, the cached list and model.favorites stay unchanged, so only Error
            // and then Complete are posted.
            model.userDataService.deleteFavorite(favorite.uuid)
            // Drop the deleted favorite from the cached list and publish the result
            val favorites = model.favoriteRepository.favorites?.toMutableList()
            favorites?.removeAll { it.uuid == favorite.uuid }
            model.favoriteRepository.favorites = favorites
            model.favorites.value = favorites
            liveData.value = State.Success(Unit)
        } catch (e: Exception) {
            liveData.value = State.Error(e)
        } finally {
            liveData.value = State.Complete()
        }
    }
}
