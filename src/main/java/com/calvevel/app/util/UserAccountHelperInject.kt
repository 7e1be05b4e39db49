package com.calvevel.app.util

import android.content.Context
import com.calvevel.account.model.Favorite
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper
import com.calvevel.app.useraccount.data.CalvevelFavoriteType

/**
 * The signed-in user's favourites as the home page shows them (provided by AppModule).
 */
class UserAccountHelperInject(context: Context) {

    /**
     * The HOME or WORK favourite, or for HOME_PAGE the first other favourite shown on the home
     * page; null when the user has none (or no favourites are loaded).
     */
    fun getHomeUserFavorite(type: CalvevelFavoriteType): Favorite? {
        val favorites = AuthenticationServicesUglyWrapper.favoriteRepository.favorites ?: return null
        return when (type) {
            CalvevelFavoriteType.HOME -> favorites.firstOrNull { it.type == Favorite.Type.HOME }
            CalvevelFavoriteType.WORK -> favorites.firstOrNull { it.type == Favorite.Type.WORK }
            CalvevelFavoriteType.HOME_PAGE -> favorites.firstOrNull { it.type == Favorite.Type.OTHER && it.showHome }
            else -> null
        }
    }
}
