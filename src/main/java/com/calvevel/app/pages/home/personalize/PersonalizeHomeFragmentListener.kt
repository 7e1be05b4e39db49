/*
 * Declares the callbacks a personalize-home screen uses to ask its host to add or edit a favorite.
 */
package com.calvevel.app.pages.home.personalize

import com.calvevel.app.common.BaseGreenScreenFragmentListener
import com.calvevel.app.useraccount.data.CalvevelFavoriteType

interface PersonalizeHomeFragmentListener : BaseGreenScreenFragmentListener {
    fun onAddFavoriteRequested(favoriteType: CalvevelFavoriteType)
    fun onEditFavoriteRequested(currentAddress: String?, favoriteType: CalvevelFavoriteType)
}
