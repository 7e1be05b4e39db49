/*
 * Keeps the favorites list as one JSON string in a private shared-preferences file and holds the
 * parsed list in memory. A read returns the in-memory list when there is one and otherwise parses
 * storage. A write replaces both the in-memory list and the stored string.
 */
package com.calvevel.account.repository.favorite

import android.content.Context
import androidx.core.content.edit
import com.google.gson.Gson
import com.calvevel.account.model.Favorite

internal class FavoriteRepository(context: Context): IFavoriteRepository {

    companion object {

        private const val preferencesFileName = "CALVEVEL_SHARED_PREFERENCE_FAVORITE"
        private const val favoritesKey = "CALVEVEL_SHARED_PREFERENCE_FAVORITE_FAV"
    }

    private val preferences = context.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE)
    private val gson = Gson()
    private var favoriteCache: List<Favorite>? = null

    // Concrete list type so Gson keeps the element type when deserializing
    private class FavoriteList : ArrayList<Favorite>()

    override var favorites: List<Favorite>?
    get() {
        favoriteCache?.let {
            return it
        }
        val cached = this.preferences.getString(favoritesKey, null) ?: return null
        val value = this.gson.fromJson(cached, FavoriteList::class.java)

        /**
         * Only a non-null parse is kept in memory, so an empty store is checked again on the next
         * read.
         */
        return value?.also { this.favoriteCache = it }
    }

    set(value) {
        this.favoriteCache = value
        this.preferences.edit {
            putString(favoritesKey, this@FavoriteRepository.gson.toJson(value))
        }
    }
}
