/*
 * Maps the app's favorite types to integer codes and to the account model's favorite types, with
 * lookups that fall back to UNKNOWN.
 */
package com.calvevel.app.useraccount.data

import com.calvevel.account.model.Favorite

import kotlin.jvm.JvmStatic

enum class CalvevelFavoriteType(val intValue: Int, val accountFavoriteType: Favorite.Type? = null) {
    UNKNOWN(-1),
    HOME(1, Favorite.Type.HOME),
    WORK(2, Favorite.Type.WORK),
    /**
     * HOME_PAGE has no account type, so getTypeByFavoriteType never returns it.
     */
    HOME_PAGE(3),
    OTHER(4, Favorite.Type.OTHER);

    companion object {
        @JvmStatic
        fun getTypeByFavoriteType(favoriteTypeSearched: Favorite.Type): CalvevelFavoriteType =
            values().firstOrNull { type -> type.accountFavoriteType == favoriteTypeSearched } ?: UNKNOWN

        @JvmStatic
        fun getTypeByIntValue(intValueSearched: Int): CalvevelFavoriteType =
            values().firstOrNull { type -> type.intValue == intValueSearched } ?: UNKNOWN
    }
}
