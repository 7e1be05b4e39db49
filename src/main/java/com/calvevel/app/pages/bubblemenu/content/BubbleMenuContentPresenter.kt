/*
 * Keeps the bubble menu page state: scroll position, header and VDE flags, tip visibility and the
 * filter. It turns page events into calls on BubbleMenuContentView. onViewCreated sets up the list
 * and onViewDisplayed shows at most one tip. Scrolling, filtering and finishing a search close any
 * tip, and closing one records it as already shown. Filtering hides the list, filters it, then
 * shows either the list or a no-result state. VDE updates are passed on only when withInnerVde is
 * set.
 */
package com.calvevel.app.pages.bubblemenu.content

import androidx.annotation.VisibleForTesting

import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem
import com.calvevel.common.model.GeoBounds
import com.calvevel.webservices.resource.model.dao.CalvevelVde

class BubbleMenuContentPresenter(private val view: BubbleMenuContentView) {

    var currentItemPosition: Int = 0
    var withInnerVde = false
    var withInnerHeader = false
    var openingTipDisplayed = false
    var historyTipDisplayed = false
    var withSearchEnabled = false
    private var filter: String = ""
    var withVde: CalvevelVde? = null

    fun onFilterChanged(filter: String) {
        closeTipsIfDisplayed()
        this.filter = filter
        // Filtering starts only once the list is hidden, and the result callback picks what to
        // show.
        view.hideBubbleList {
            view.filterBubbleList(this.filter) {
                if (it) {
                    view.displayBubbleList()
                } else if (withSearchEnabled) {
                    view.displayNoResultWithSearchTips()
                } else {
                    // Receives the parameter filter, which holds the same value just stored in
                    // this.filter.
                    view.displayNoResult(filter)
                }
            }
        }
    }

    fun onViewCreated() {
        view.refreshRowCount()
        view.initializeView(withInnerHeader, withInnerVde, withVde, currentItemPosition)
    }

    fun onViewDisplayed() {
        view.dispatchIsReady()
        displayTipsIfNeeded()
    }

    fun onOrientationChanged() {
        view.refreshRowCount()
        view.refreshTip(historyTipDisplayed, openingTipDisplayed)
    }

    fun onScroll(currentMenuPosition: Int, hasScroll: Boolean) {
        currentItemPosition = currentMenuPosition
        // The menu counts as being at the top only at position 0.
        view.onBubbleMenuScrolled(currentItemPosition == 0)
        if (hasScroll) {
            closeTipsIfDisplayed()
        }
    }

    fun onNoResultClick() {
        // Clicking the no-result state starts an external search when search is enabled and
        // otherwise clears the filter.
        if (withSearchEnabled) {
            view.manageExternalSearch()
        } else {
            view.clearFilter()
        }
    }

    fun onScrollStateChanged(isDragging: Boolean) {
        if (isDragging) {
            view.onBubbleMenuDragging()
        }
    }

    fun onFavoritesChanged(item: CategoriesMenuItem, markAsFavorite: Boolean) {
        if (markAsFavorite) {
            view.displayMessageBubbleMarkedAsFavorite(item)
        } else {
            view.displayMessageBubbleUnmarkedFavorite(item)
        }
        view.refreshBubbleFavorites()
    }

    fun onTipCloseRequested() {
        closeTips()
    }

    fun onSearchDone() {
        closeTipsIfDisplayed()
    }

    /**
     * Must run before onViewCreated, because initializeView receives currentItemPosition.
     */
    fun restore(currentMainMenuPagerPosition: Int, isOpeningTipDisplayed: Boolean, isHistoryTipDisplayed: Boolean) {
        currentItemPosition = currentMainMenuPagerPosition
        openingTipDisplayed = isOpeningTipDisplayed
        historyTipDisplayed = isHistoryTipDisplayed
    }

    private fun closeTipsIfDisplayed() {
        if (openingTipDisplayed || historyTipDisplayed) {
            closeTips()
        }
    }

    @VisibleForTesting
    fun closeTips() {
        if (openingTipDisplayed) {
            // If both flags are set, only the opening tip is saved as already displayed, although
            // both flags are then cleared.
            view.saveHasAlreadyDisplayedOpeningTip()
        } else if (historyTipDisplayed) {
            view.saveHasAlreadyDisplayedHistoryTip()
        }
        historyTipDisplayed = false
        openingTipDisplayed = false
        view.removeTips()
    }

    @VisibleForTesting
    fun displayTipsIfNeeded() {
        // The opening tip takes priority and is shown again when its flag is already set, for
        // example after restore, or when it has never been shown. Because && binds tighter than
        // ||, the history tip is shown when its flag is set, or when it was never shown and
        // history exists.
        if (openingTipDisplayed || !view.hasAlreadyDisplayedOpeningTip()) {
            view.displayOpeningTip()
            openingTipDisplayed = true
        } else if (historyTipDisplayed || !view.hasAlreadyDisplayedHistoryTip() && view.hasHistory()) {
            view.displayHistoryTip()
            historyTipDisplayed = true
        }
    }

    fun updateVdeIfNeeded(isVdeHomeDisplay: Boolean, location: GeoBounds) {
        // A home VDE display with an inner VDE leads to an update; an inner VDE without a home
        // display is removed; without an inner VDE nothing happens.
        if (isVdeHomeDisplay && withInnerVde) {
            view.updateVde(location)
        } else if (withInnerVde) {
            // Remove the VDE only if we do not display it.
            view.removeVde()
        }
    }
}
