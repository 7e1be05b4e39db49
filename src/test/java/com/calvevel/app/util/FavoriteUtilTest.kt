/*
 * Checks two list helpers over favorites from one factory: whether a list holds a favorite for the
 * home page, and whether a candidate matches a saved favorite.
 */
package com.calvevel.app.util

import com.calvevel.account.model.Favorite
import com.calvevel.app.util.FavoriteUtil.hasHomePageFavorite
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FavoriteUtilTest {
    /**
     * Every favorite gets the same name and address, so two built here differ only in uuid, type
     * and the home flag.
     */
    private fun favorite(uuid: String, type: Favorite.Type, showHome: Boolean = false) =
        Favorite(uuid, null, "Gare", "1 rue de la Gare", showHome, type)

    @Test
    fun homePageShowsHomeWorkOrAnOtherFlaggedForIt() {
        assertFalse(listOf(favorite("1", Favorite.Type.OTHER)).hasHomePageFavorite())
        assertTrue(listOf(favorite("1", Favorite.Type.OTHER, showHome = true)).hasHomePageFavorite())
        assertTrue(listOf(favorite("2", Favorite.Type.WORK)).hasHomePageFavorite())
    }

    @Test
    fun sameAddressUnderAnotherUuidIsAlreadyAFavorite() {
        val saved = listOf(favorite("1", Favorite.Type.OTHER))
        // The candidate has an empty uuid and an upper-cased address, yet it is expected to match,
        // so neither the uuid nor letter case decides here.
        assertTrue(FavoriteUtil.containsOther(saved, favorite("", Favorite.Type.OTHER).copy(address = "1 RUE DE LA GARE")))
        // A HOME candidate with the very same address is not counted, so the type takes part in
        // the match.
        assertFalse(FavoriteUtil.containsOther(saved, favorite("", Favorite.Type.HOME)))
    }
}
