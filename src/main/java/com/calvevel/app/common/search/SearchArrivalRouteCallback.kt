/*
 * Receives route-fetch events for the arrival side of an itinerary search and drives the
 * fragment's views and navigation from them. The spinner callbacks switch the fragment between its
 * progress view and its recycler view. Once results arrive, the arrival entry fills the holder,
 * the chosen suggestion is saved to search history, a landing-page stat is sent, and the listener
 * opens the itinerary.
 */
package com.calvevel.app.common.search

import android.util.SparseArray
import com.calvevel.app.common.search.searchhandler.RouteFetcher
import com.calvevel.app.database.CalvevelProviderHelper
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.utils.TextFormatUtil
import com.calvevel.webservices.resource.json.Suggestion
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

class SearchArrivalRouteCallback (
    private val holder: ItineraryFormDataHolder,
    private val fragment: SearchEngineFragment,
    private val suggestion: Suggestion,
) : RouteFetcher.RouteFetcherCallback {
    override fun showLoadingSpinner() {
        fragment.showProgress()
    }

    override fun dismissLoadingSpinner() {
        fragment.showRecyclerView()
    }

    /**
     * This callback does nothing with a position result.
     */
    override fun onMyPositionSuccess(calvevelLocation: CalvevelLocation) {
    }

    override fun startMultiPathTransportsSearch(results: SparseArray<SearchHolder>) {
        // SparseArray returns null for an absent key, so a result without the arrival index leaves
        // the arrival holder null.
        holder.arrivalHolder = results[RouteFetcher.ARRIVAL_INDEX]
        fragment.showRecyclerView()

        // When no listener is attached, nothing is saved, no stat is sent and no navigation
        // happens.
        val listener = fragment.mListener as SearchEngineFragmentListener?
        listener?.let { searchEngineFragmentListener ->
            CalvevelProviderHelper.addSearch(
                fragment.recyclerView.context,
                suggestion.histType,
                TextFormatUtil.removeHtmlItalic(suggestion.getStringLabels("\n")),
                suggestion.getStringImages(),
                suggestion.latitude,
                suggestion.longitude
            )
            fragment.sendLandingPageStat(StatsBuilder.LANDING_PAGE_ITINERARY)
            searchEngineFragmentListener.onItineraryClick(holder)
        }
    }

}
