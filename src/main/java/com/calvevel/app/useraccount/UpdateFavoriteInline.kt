/*
 * Sends an edited favorite through the user data service and swaps the returned copy into the
 * cached and observed favorites lists. It then reports Success, or Error on any Exception, and
 * finally Complete.
 */
package com.calvevel.app.useraccount

import androidx.lifecycle.MutableLiveData
import com.calvevel.account.model.Favorite
import com.calvevel.account.utils.extension.updateFavorite
import com.calvevel.app.useraccount.data.State

internal suspend inline fun updateFavoriteInline(
    liveData: MutableLiveData<State<Favorite>>,
    model: AuthViewModel,
    favorite: Favorite,
) {
    try {
        model.apply {
            val updated = userDataService.updateFavorite(favorite)
            // Replace the cached favorite that has the same uuid with the updated one
            val list = favoriteRepository.favorites?.toMutableList()?.apply {
                val index = indexOfFirst { it.uuid == updated.uuid }
                // indexOfFirst returns -1 when no cached favorite has that uuid, so the list then
                // stays unchanged.
                if (index in indices) this[index] = updated
            }
            // When the cache is null, list is also null, so both stores stay null.
            favoriteRepository.favorites = list
            favorites.value = list
            liveData.setValue(State.Success(updated))
        }
    } catch (e: Exception) {
        liveData.setValue(State.Error(e))
    } finally {
        liveData.setValue(State.Complete())
    }
}
