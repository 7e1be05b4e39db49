/*
 * Defines the view contract the presenter drives. It covers list setup and row count, asynchronous
 * hiding and filtering through callbacks, tip display with stored "already shown" flags, favorite
 * messages, and VDE update and removal.
 */
package com.calvevel.app.pages.bubblemenu.content

import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem
import com.calvevel.common.model.GeoBounds
import com.calvevel.webservices.resource.model.dao.CalvevelVde

interface BubbleMenuContentView {
    fun initializeView(withInnerHeader: Boolean, withInnerVde: Boolean, vde: CalvevelVde?, positionToDisplay: Int)
    fun dispatchIsReady()
    fun refreshRowCount()
    fun refreshTip(historyTipDisplayed: Boolean, openingTipDisplayed: Boolean)
    fun removeTips()
    /**
     * The callback reports whether any bubble matched, and the presenter shows either the list or
     * a no-result state from it.
     */
    fun filterBubbleList(filter: String, onBubbleListFiltered: (found: Boolean) -> Unit)
    fun clearFilter()
    fun displayBubbleList()
    fun onBubbleMenuScrolled(isAtTop: Boolean)
    fun onBubbleMenuDragging()
    fun manageExternalSearch()
    fun refreshBubbleFavorites()
    fun displayMessageBubbleUnmarkedFavorite(item: CategoriesMenuItem)
    fun displayMessageBubbleMarkedAsFavorite(item: CategoriesMenuItem)
    fun removeVde()
    fun updateVde(geoBounds: GeoBounds)
    /**
     * The presenter starts filtering only inside this callback.
     */
    fun hideBubbleList(onBubbleListHidden: () -> Unit)
    fun displayNoResultWithSearchTips()
    fun displayNoResult(filter: String)
    fun saveHasAlreadyDisplayedOpeningTip()
    fun saveHasAlreadyDisplayedHistoryTip()
    fun hasAlreadyDisplayedOpeningTip(): Boolean
    fun hasAlreadyDisplayedHistoryTip(): Boolean
    fun hasHistory(): Boolean
    fun displayHistoryTip()
    fun displayOpeningTip()
}
