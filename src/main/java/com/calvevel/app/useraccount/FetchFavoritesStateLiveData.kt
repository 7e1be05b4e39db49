/*
 * Loads favorites through the view model and posts them to the given LiveData as Success or Error,
 * then Complete.
 */
package com.calvevel.app.useraccount

import androidx.lifecycle.MutableLiveData
import com.calvevel.account.model.Favorite
import com.calvevel.app.useraccount.data.State

internal class FetchFavoritesStateLiveData(
    private val liveData: MutableLiveData<State<List<Favorite>>>,
    private val model: AuthViewModel
) {

    suspend fun execute() {
        try {
            val favorites = model.loadFavorites()
            liveData.value = State.Success(favorites)
        } catch (e: Exception) {
            liveData.value = State.Error(e)
        } finally {
            // Posted after either outcome, so an observer that was inactive meanwhile receives
            // only this Complete.
            liveData.value = State.Complete()
        }
    }
}
