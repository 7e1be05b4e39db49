package com.calvevel.app.pages.routedetail.roadbook.holder

import androidx.annotation.VisibleForTesting

import com.calvevel.app.routes.CalvevelMultiPathRouteHolder
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookSummary
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookSummaryItem

class RoadBookSummaryViewHolderPresenter(private val view: RoadBookSummaryViewHolderView) {

    @VisibleForTesting
    fun manageViewDisplay(index: Int, numberOfItems: Int, roadBookSummaryItems: List<RoadBookSummaryItem>) {
        // at this point, one or more views are initialised. We initialise all of them with the data we have.
        // We iterate all views and take (if needed) informations into the list, or we make the views invisible if
        // no data is available for them.
        if (index < numberOfItems) {
            // Within bounds, because index < numberOfItems, the list size.
            val itemAt = roadBookSummaryItems[index]
            // The separator shows after every item but the last; with 3 items, only slots 0 and 1
            // get one.
            view.displayItem(index, index < roadBookSummaryItems.lastIndex, itemAt.label, itemAt.content?.label)
        } else {
            view.hideItem(index)
        }
    }

    fun onBind(routeHolder: CalvevelMultiPathRouteHolder, numberOfViews: Int) {
        // get list of summary items
        val roadBookSummary: RoadBookSummary? = routeHolder.calvevelMultiPathRoute.roadBookSummary
        // With no summary or no item list, this returns without touching any slot, so they keep
        // their earlier state.
        val roadBookSummaryItems = roadBookSummary?.roadBookSummaryItems ?: return

        // manage all views
        for (index in 0 until numberOfViews) {
            // Items beyond numberOfViews are never shown.
            manageViewDisplay(index, roadBookSummaryItems.size, roadBookSummaryItems)
        }
    }
}
