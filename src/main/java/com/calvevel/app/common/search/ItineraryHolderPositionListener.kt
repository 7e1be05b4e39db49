/*
 * Handles the outcome of a my-position lookup made for an itinerary search, and every outcome
 * continues to the fragment's arrival search with the same holder and suggestion. A failed request
 * or an undetermined location leaves the departure as it was. On success the departure is replaced
 * before the call, so searchArrival sees the new departure.
 */
package com.calvevel.app.common.search

import com.calvevel.app.common.search.searchhandler.SearchMyPositionHelper
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder
import com.calvevel.webservices.resource.json.Suggestion
import com.calvevel.webservices.resource.store.LocationStore

class ItineraryHolderPositionListener(
    private val holder: ItineraryFormDataHolder,
    private val fragment: SearchEngineFragment,
    private val suggestion: Suggestion,
) : SearchMyPositionHelper.OnSearchMyPositionListener {

    override fun onRequestFailure() {
        fragment.searchArrival(
            holder,
            suggestion
        )
    }

    /**
     * Follows the same path as a failed request, and the departure holder stays unchanged.
     */
    override fun displayOnLocationCannotBeDetermined() {
        fragment.searchArrival(
            holder,
            suggestion
        )
    }

    override fun onMyPositionSuccess(locationStore: LocationStore) {
        // Departure becomes a my-location holder; first() throws if calvevelLocations is empty.
        holder.departureHolder = SearchHolder(
            Suggestion(SearchEngineFragment.myLocationLabel,null, Suggestion.Type.myLocation)
        ).apply { calvevelLocation = locationStore.calvevelLocations.first() }
        fragment.searchArrival(
            holder,
            suggestion
        )
    }
}
