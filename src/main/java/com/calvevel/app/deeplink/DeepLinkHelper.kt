/*
 * Turns an itinerary deep link (departure, optional step, arrival, transport mode and mode) into
 * one of three outcomes: the itinerary form, a multi-path route search, or a road book.
 * displayContentFromDeepLink first decides whether the form is needed. If it is, the helper clears
 * the departure and step and geocodes what is left. If not, a my-position departure is first
 * resolved from the device. The query strings are resolved through RouteFetcher, whose callbacks
 * write the results into the shared itineraryDataHolder; the device position goes into
 * myPositionHolder. Results and the loading spinner are reported through DeepLinkHelperCallback.
 */
package com.calvevel.app.deeplink

import android.util.SparseArray
import android.widget.Toast
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBaseActivity
import com.calvevel.app.common.search.SearchHolder
import com.calvevel.app.common.search.searchhandler.RouteFetcher
import com.calvevel.app.common.search.searchhandler.SearchMyPositionHelper
import com.calvevel.app.pages.multipath.holder.ItineraryField
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder
import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper
import com.calvevel.app.routes.CalvevelMultiPathRouteEmissionInfo
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder
import com.calvevel.location.LocationUtil
import com.calvevel.utils.CalvevelToast
import com.calvevel.webservices.resource.json.Suggestion
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.store.LocationStore
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference

/**
 * departureQuery and stepQuery are mutable because the form path blanks them before geocoding.
 * myPositionStr is the text that marks a departure as the device's own position, and
 * myPositionHolder is the holder that stands in for it. formNeeded defaults to false; the
 * secondary constructor can preset it, and displayContentFromDeepLink can only turn it on, never
 * off.
 */
class DeepLinkHelper(
        private var departureQuery: String?,
        private var stepQuery: String?,
        private val arrivalQuery: String?,
        private val hasMultiSteps: Boolean,
        private val transportMode: String?,
        private val mode: String?,
        private val itineraryDataHolder: ItineraryFormDataHolder,
        private val myPositionStr: String,
        private val myPositionHolder: SearchHolder,
        private var formNeeded: Boolean = false,
        private val callback: DeepLinkHelperCallback) {

    // Le formulaire est nécessaire si l'itinéraire est vide ou n'a ni départ ni arrivée
    constructor(holder: ItineraryHolder, myPositionStr: String, callback: DeepLinkHelperCallback) : this(holder.getField(ItineraryKeys.ITI_FROM),
            holder.getField(ItineraryKeys.ITI_STEP),
            holder.getField(ItineraryKeys.ITI_TO),
            holder.hasMultiSteps(),
            getTransportModeFromItineraryHolder(holder),
            getModeFromItineraryHolder(holder),
            ItineraryFormDataHolder(),
            myPositionStr,
            SearchHolder(Suggestion(myPositionStr, null, Suggestion.Type.myLocation), null),
            holder.isEmpty() || (holder.getField(ItineraryKeys.ITI_FROM).isNullOrEmpty()
                    && holder.getField(ItineraryKeys.ITI_TO).isNullOrEmpty()),
            callback)

    /**
     * Implemented by the hosting screen. displayError is called with no argument when a route or
     * location fails, and with a string resource id for the multi-step warning in the road-book
     * path.
     */
    interface DeepLinkHelperCallback {
        fun showLoadingSpinner()
        fun dismissLoadingSpinner()
        fun searchMultiPathTransportsWithLocations(holder: ItineraryFormDataHolder)
        fun openMyPath(holder: ItineraryFormDataHolder)
        fun openRoadBook(route: CalvevelMultiPathRouteHolder, holder: ItineraryFormDataHolder)
        fun displayError(message: Int? = null)
    }

    companion object {

        /**
         * Récupération du mode, uniquement si "prefer" est renseigné
         */
        fun getModeFromItineraryHolder(holder: ItineraryHolder): String? {
            // Mode is returned only alongside a non-empty prefer field: with prefer empty and mode
            // set, the result is null. As a result, displayContentRoadBookFromDeepLink, which
            // requires a non-empty mode, only runs for links carrying prefer.
            return if (!holder.getField(ItineraryKeys.ITI_PR).isNullOrEmpty()) holder.getField(ItineraryKeys.ITI_MODE) else null
        }

        /**
         * Récupération du mode de transport
         */
        fun getTransportModeFromItineraryHolder(holder: ItineraryHolder): String? {
            // Récupération du mode de transport:
            // - "prefer" s'il est renseigné
            // - sinon "mode", complété du type de vélo pour le mode vélo
            return when {
                // A non-empty prefer value is returned as is, without going through
                // keyFromUrlMode.
                !holder.getField(ItineraryKeys.ITI_PR).isNullOrEmpty() ->
                    holder.getField(ItineraryKeys.ITI_PR)
                // Reached only when prefer is null or empty and the mode field is non-null; an
                // empty mode string still gets here but yields null at the end.
                holder.getField(ItineraryKeys.ITI_MODE) != null -> {
                    var mode: String?
                    mode = holder.getField(ItineraryKeys.ITI_MODE)

                    // For the bike mode, written in either its pattern or its hash form, the bike
                    // type is appended with no separator (mode M and bike type T give MT). The
                    // result is mapped through keyFromUrlMode, falling back to the raw string when
                    // that returns null.
                    if (mode?.equals(ItineraryHolder.ItineraryModes.MODE_VELO.modeForPattern) == true
                            || mode?.equals(ItineraryHolder.ItineraryModes.MODE_VELO.modeForHash) == true) {
                        val bikeMode = holder.getField(ItineraryKeys.ITI_BIKE_TYPE)
                        if (bikeMode != null) {
                            mode += bikeMode
                        }
                    }
                    (if (!mode.isNullOrEmpty()) ItineraryHolder.ItineraryModes.keyFromUrlMode(mode) ?: mode else null)
                }
                else -> null
            }
        }
    }

    /**
     * Displays the itinerary of the deep link, either through the search form
     * or by searching the routes directly.
     */
    fun displayContentFromDeepLink(activity: CalvevelBaseActivity) {

        //Defining the mode and transport of the itinerary
        InventoryStoreJsonHelper.getInstance().requiredTransportMode = transportMode
        // Both values are written to the singleton on every call, overwriting earlier values even
        // with null.
        InventoryStoreJsonHelper.getInstance().requiredMode = mode

        // Affichage de l'écran de saisie de l'itinéraire s'il n'y a pas d'arrivée,
        // ou si le départ est la position de l'utilisateur sans géolocalisation active
        formNeeded = formNeeded || arrivalQuery.isNullOrEmpty()
                || ((departureQuery.isNullOrEmpty() || myPositionStr == departureQuery)
                && !LocationUtil.isLocationServicesEnabled(activity))

        // The form is forced by a preset flag, by a missing arrival, or by a departure that is
        // empty or equal to myPositionStr while location services are off. Example: arrival set,
        // departure empty, location off gives the form; the same link with location on goes
        // straight to routing from the user's position.
        if (formNeeded) {
            // With departure and step blanked, fetchLocationsForDeepLink only geocodes the
            // arrival, so the form opens prefilled with the arrival alone.
            departureQuery = ""
            stepQuery = ""
            fetchLocationsForDeepLink(activity)
        } else {
            // An empty departure only reaches this branch when location services are on, so it
            // defaults to the user's position.
            if (departureQuery.isNullOrEmpty()) {
                departureQuery = myPositionStr
            }
            if (myPositionStr == departureQuery) {
                itineraryDataHolder.departureHolder = myPositionHolder
            }
            // An empty arrival always sets formNeeded, so this check holds on every path into this
            // branch.
            if (!arrivalQuery.isNullOrEmpty()) {
                requestMyPositionDeparture(activity)
            }
        }
    }

    /**
     * Returns silently, without spinner or error, when any of the departure, arrival, mode or
     * transport mode is null or empty.
     */
    fun displayContentRoadBookFromDeepLink(activity: CalvevelBaseActivity) {
        if (departureQuery.isNullOrEmpty() || arrivalQuery.isNullOrEmpty() || mode.isNullOrEmpty() || transportMode.isNullOrEmpty()) {
            return
        }

        callback.showLoadingSpinner()

        val fetcherCallback = object : RouteFetcher.RouteFetcherCallback {
            override fun onMyPositionSuccess(calvevelLocation: CalvevelLocation) {
                myPositionHolder.calvevelLocation = calvevelLocation
            }

            override fun showLoadingSpinner() {
                callback.showLoadingSpinner()
            }

            override fun dismissLoadingSpinner() {
                callback.dismissLoadingSpinner()
            }

            // A departure equal to myPositionStr takes myPositionHolder, whose location is filled
            // by onMyPositionSuccess; any other non-empty departure takes the fetched result.
            // Missing slots in the SparseArray read as null.
            override fun startMultiPathTransportsSearch(results: SparseArray<SearchHolder>) {
                // Do not set the departure in the itinerary holder if there is no departure
                if (!departureQuery.isNullOrEmpty() && departureQuery != myPositionStr) {
                    itineraryDataHolder.departureHolder = results[RouteFetcher.DEPARTURE_INDEX]
                } else if (departureQuery == myPositionStr) {
                    itineraryDataHolder.departureHolder = myPositionHolder
                }
                //Deeplink order : iti_from , iti_step, iti_to.
                if (!stepQuery.isNullOrEmpty()) {
                    itineraryDataHolder.stepHolder = results[RouteFetcher.STEP_INDEX]
                }
                if (!arrivalQuery.isNullOrEmpty()) {
                    itineraryDataHolder.arrivalHolder = results[RouteFetcher.ARRIVAL_INDEX]
                }

                // Both coordinates are needed to request the road book. An unresolved query or a
                // missing device fix leaves one null and ends in the error branch below.
                val startLatLng = itineraryDataHolder.departureHolder?.calvevelLocation?.coordinate
                val endLatLng = itineraryDataHolder.arrivalHolder?.calvevelLocation?.coordinate
                if (startLatLng != null && endLatLng != null) {
                    val deepLinkRequestManager = DeepLinkRequestManager(WeakReference(activity))
                    // The variable is declared before subscribe so the error and completion
                    // lambdas can dispose it. If either fires during subscribe itself, the
                    // variable is still null and the dispose is skipped.
                    var subscription: Disposable? = null
                    // departureQuery cannot be null here because the guard at the top returned on
                    // null or empty.
                    subscription = deepLinkRequestManager.getRoadBook(activity, startLatLng, departureQuery!!, endLatLng, arrivalQuery, mode, transportMode).subscribe(
                            {
                                // Before opening, the route's emission summary is set to a
                                // one-element list built from the route itself.
                                deepLinkRequestManager.route.summaryAllRouteEmissionsList = arrayListOf(
                                        CalvevelMultiPathRouteEmissionInfo(deepLinkRequestManager.route))
                                callback.dismissLoadingSpinner()
                                callback.openRoadBook(deepLinkRequestManager.route, itineraryDataHolder)
                            },
                            { error ->
                                callback.dismissLoadingSpinner()
                                callback.displayError()
                                subscription?.dispose()
                                subscription = null
                            },
                            {
                                subscription?.dispose()
                                subscription = null
                            })
                } else {
                    callback.dismissLoadingSpinner()
                    callback.displayError()
                }
            }
        }

        // Only starts the lookups; everything after happens in fetcherCallback once RouteFetcher
        // reports back.
        fetchQueryLocations(activity, fetcherCallback)
    }

    /**
     * Checks if we are able or not to start routes search.
     * In affirmative case, starts the route computing task directly or opens the findroute activity.
     */
    private fun requestMyPositionDeparture(context: CalvevelBaseActivity) {
        callback.showLoadingSpinner()

        // Check the departure is "me localiser"
        val itineraryField = if (itineraryDataHolder.departureHolder?.isMyLocationType == true) ItineraryField.DEPARTURE else null

        // itineraryField is DEPARTURE only when the departure holder is of my-location type. A
        // departure that is not the user's position, or a failed GPS check, goes straight to
        // searchMultiPathIfLocated, which geocodes the queries if a location is missing.
        if (itineraryField == null || !SearchMyPositionHelper.verifyAndAskGpsEnabled(context)) {
            searchMultiPathIfLocated(context)
        } else if (SearchMyPositionHelper.verifyAndAskGpsEnabled(context)) {
            SearchMyPositionHelper.searchWithMyPosition(context, object : SearchMyPositionHelper.OnSearchMyPositionListener {
                override fun onMyPositionSuccess(locationStore: LocationStore) {
                    // Only the first location of the store is used. departureHolder is non-null
                    // here because the my-location check above required it.
                    val location = locationStore.calvevelLocations[0]
                    itineraryDataHolder.departureHolder!!.calvevelLocation = location
                    searchMultiPathIfLocated(context)
                }

                // On failure, the my-path page opens with the holder left unchanged, departure
                // included.
                override fun onRequestFailure() {
                    callback.openMyPath(itineraryDataHolder)
                    callback.dismissLoadingSpinner()
                }

                // When the position cannot be determined, the departure is cleared first, so the
                // page opens without one.
                override fun displayOnLocationCannotBeDetermined() {
                    callback.dismissLoadingSpinner()
                    itineraryDataHolder.departureHolder = null
                    callback.openMyPath(itineraryDataHolder)
                }
            })
        }
    }

    /**
     * Fills slot 0 with the departure, 1 with the step and 2 with the arrival. Slots for empty
     * queries are left unset. A departure equal to the my-location string is located by the
     * fetcher from the device's position, which it hands to onMyPositionSuccess.
     */
    private fun fetchQueryLocations(context: CalvevelBaseActivity, fetcherCallback: RouteFetcher.RouteFetcherCallback) {
        // All setQueryLocation calls must come before startLocationSearch at the end; slots for
        // empty queries stay unset.
        val task = RouteFetcher(context, fetcherCallback)

        departureQuery?.let {
            if (it.isNotEmpty()) {
                task.setQueryLocation(RouteFetcher.DEPARTURE_INDEX, it)
            }
        }

        //Deeplink order : iti_from , iti_step, iti_to.
        if (hasMultiSteps) {
            // With multiple steps, the step is skipped and an error is reported, but the departure
            // and arrival are still fetched and the road-book flow carries on.
            callback.displayError(R.string.deeplink_multi_step_error)
        } else {
            stepQuery?.let {
                if (it.isNotEmpty()) {
                    task.setQueryLocation(RouteFetcher.STEP_INDEX, it)
                }
            }
        }

        arrivalQuery?.let {
            if (it.isNotEmpty()) {
                task.setQueryLocation(RouteFetcher.ARRIVAL_INDEX, it)
            }
        }

        task.startLocationSearch()
    }

    /**
     * Unlike fetchQueryLocations, a departure equal to the localized my-location string is neither
     * geocoded nor written back, so any my-position holder already on itineraryDataHolder is kept.
     */
    private fun fetchLocationsForDeepLink(context: CalvevelBaseActivity) {
        val myLocation = context.getString(R.string.my_location)
        val fetcherCallback = object : RouteFetcher.RouteFetcherCallback {
            override fun showLoadingSpinner() {
                callback.showLoadingSpinner()
            }

            override fun dismissLoadingSpinner() {
                callback.dismissLoadingSpinner()
            }

            override fun onMyPositionSuccess(calvevelLocation: CalvevelLocation) {
                myPositionHolder.calvevelLocation = calvevelLocation
            }

            override fun startMultiPathTransportsSearch(results: SparseArray<SearchHolder>) {

                // Do not set the departure in the itinerary holder if there is no departure
                if (!departureQuery.isNullOrEmpty() && departureQuery != myLocation) {
                    itineraryDataHolder.departureHolder = results[RouteFetcher.DEPARTURE_INDEX]
                }

                //Deeplink order : iti_from , iti_step, iti_to.
                if (!stepQuery.isNullOrEmpty()) {
                    itineraryDataHolder.stepHolder = results[RouteFetcher.STEP_INDEX]
                }

                if (!arrivalQuery.isNullOrEmpty()) {
                    itineraryDataHolder.arrivalHolder = results[RouteFetcher.ARRIVAL_INDEX]
                }

                // The holder is handed over whether or not each lookup succeeded; unresolved slots
                // arrive as null holders.
                callback.dismissLoadingSpinner()
                callback.searchMultiPathTransportsWithLocations(itineraryDataHolder)
            }
        }
        val task = RouteFetcher(context, fetcherCallback)

        departureQuery?.let {
            if (it.isNotEmpty() && it != myLocation) {
                task.setQueryLocation(RouteFetcher.DEPARTURE_INDEX, it)
            }
        }

        //Deeplink order : iti_from , iti_step, iti_to.
        if (hasMultiSteps) {
            // In this path the multi-step warning is a toast instead of callback.displayError, and
            // the step is left out of the lookup.
            CalvevelToast.makeText(context, R.string.deeplink_multi_step_error, Toast.LENGTH_LONG).show()
        } else {
            stepQuery?.let {
                if (it.isNotEmpty()) {
                    task.setQueryLocation(RouteFetcher.STEP_INDEX, it)
                }
            }
        }

        arrivalQuery?.let {
            if (it.isNotEmpty()) {
                task.setQueryLocation(RouteFetcher.ARRIVAL_INDEX, it)
            }
        }

        task.startLocationSearch()
    }

    /**
     * Searches the route on "my path" page if the departure and the arrival have been located.
     */
    private fun searchMultiPathIfLocated(context: CalvevelBaseActivity) {
        // Searches only when both ends already carry a location, for example a my-position
        // departure just located plus an arrival resolved earlier.
        val departureLocation = itineraryDataHolder.departureHolder?.calvevelLocation
        val arrivalLocation = itineraryDataHolder.arrivalHolder?.calvevelLocation
        if (departureLocation != null && arrivalLocation != null) {
            callback.searchMultiPathTransportsWithLocations(itineraryDataHolder)
        } else {
            // Otherwise fetch the locations of the deep link queries
            fetchLocationsForDeepLink(context)
        }
    }
}
