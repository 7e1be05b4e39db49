/*
 * Turns a link containing /favorite/<name> into a favorite type: the home and work names and their
 * longer aliases map to HOME or WORK, and anything else maps to UNKNOWN.
 */
package com.calvevel.app.deeplink.model

import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import java.util.regex.Pattern

class FavoriteDeepLink(link: String, val query: String?, val xtor: String?) : DeepLink {
    val favoriteType: CalvevelFavoriteType

    init {
        val favoriteMatcher = FAVORITE_PATTERN.matcher(link)

        // find() accepts the segment anywhere in the link, so "x/favorite/work/" gives WORK, while
        // isFavoriteDeepLink needs the whole link to be that path; a link without the segment
        // gives UNKNOWN.
        favoriteType = if (favoriteMatcher.find()) {
            when (favoriteMatcher.group(1)) {
                HOME_ALIAS, WHERE_DO_YOU_GO_HOME -> CalvevelFavoriteType.HOME
                WORK_ALIAS, WHERE_DO_YOU_GO_WORK -> CalvevelFavoriteType.WORK
                else -> CalvevelFavoriteType.UNKNOWN
            }
        } else {
            CalvevelFavoriteType.UNKNOWN
        }
    }

    override val type: Int
        get() = DeepLink.FAVORITE

    companion object {
        private const val HOME_ALIAS = "home"
        private const val WORK_ALIAS = "work"

        private const val WHERE_DO_YOU_GO_HOME = "wheredoyougohome"
        private const val WHERE_DO_YOU_GO_WORK = "wheredoyougowork"

        val FAVORITE_PATTERN = Pattern.compile("/favorite/([^/]+)/?")

        internal fun isFavoriteDeepLink(link: String): Boolean {
            return FAVORITE_PATTERN.matcher(link).matches()
        }
    }
}
