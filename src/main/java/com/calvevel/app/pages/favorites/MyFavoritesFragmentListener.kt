package com.calvevel.app.pages.favorites

import com.calvevel.app.common.BaseGreenScreenFragmentListener
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

/**
 * The page manager implements this. The fragment forwards its navigation requests here instead of
 * navigating itself.
 */
interface MyFavoritesFragmentListener : BaseGreenScreenFragmentListener {
    /**
     * Callback used when the user select a favorite.
     * @param location is the location of the selected favorite.
     */
    fun onFavoriteSelected(location: CalvevelLocation, type: CalvevelFavoriteType)

    /**
     * Called when the user requests to add a new favorite.
     * @param type the type of favorite selected
     */
    fun onAddFavoriteRequested(type: CalvevelFavoriteType)

    /**
     * Called when the user requests to edit an existing favorite.
     * @param currentAddress the current address for the favorite
     * @param type the type of the favorite
     */
    fun onEditFavoriteRequested(currentAddress: String?, type: CalvevelFavoriteType)
}
