/*
 * Turns a parsed home-screen deep link into screen actions: the constructor passes the link to
 * DeepLinkHandler, which calls back the action methods implemented here. Each action either
 * forwards straight to the DeepLinkListener or first resolves data asynchronously, such as a POI
 * by uuid, an address by text search, a favourite, or a route between two points. The listener
 * owns every screen change and the deep-link loading indicator, so each finished path, whether
 * success or failure, ends with a listener call such as cancelDeepLinkLoading. The GPS paths share
 * one step: a route type in the query params opens GPS at once; otherwise a route is requested
 * first.
 */
package com.calvevel.app.deeplink

import android.content.Context
import android.widget.Toast
import com.calvevel.account.model.AuthenticationConfiguration
import com.calvevel.account.model.UserDataConfiguration
import com.calvevel.account.repository.alert.IAlertRepository
import com.calvevel.account.repository.favorite.IFavoriteRepository
import com.calvevel.account.repository.preference.IPreferenceRepository
import com.calvevel.account.repository.user.IUserRepository
import com.calvevel.account.service.AuthenticationService
import com.calvevel.account.service.UserDataService
import com.calvevel.app.R
import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu
import com.calvevel.app.common.search.SearchHolder
import com.calvevel.app.common.search.searchhandler.SearchCallback
import com.calvevel.app.common.search.searchhandler.SearchManager
import com.calvevel.app.deeplink.model.AddressDeepLink
import com.calvevel.app.deeplink.model.DeepLink
import com.calvevel.app.deeplink.model.GpsDeepLink
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder
import com.calvevel.app.tmp_gps.CalvevelGPSRouteParamsHolder
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper
import com.calvevel.app.useraccount.data.AccountCustomizationPreferencesDataSource
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.app.util.CalvevelAppBuildUtil
import com.calvevel.common.model.LatLng
import com.calvevel.location.CalvevelLocationManager
import com.calvevel.services.CalvevelDownloadManager
import com.calvevel.services.RequestListener
import com.calvevel.services.requests.GetLocationByQueryRequest
import com.calvevel.services.requests.GetPoiFromGeoEntityRequest
import com.calvevel.services.utils.CalvevelRouteRequestBuilder
import com.calvevel.utils.ConnectivityUtil
import com.calvevel.utils.CalvevelToast
import com.calvevel.webservices.resource.json.Suggestion
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.webservices.resource.store.LocationStore
import com.calvevel.webservices.resource.utils.json.route.GPSRouteData
import com.calvevel.webservices.resource.utils.json.route.QueryPath
import io.reactivex.disposables.Disposable
import kotlin.reflect.KClass

/**
 * Owns no UI of its own: toasts use the listener's context, and screens, cards and the loading
 * state all go through the listener, which must therefore be usable as soon as the constructor
 * runs.
 */
class DeepLinkManager(deepLink: DeepLink, private val listener: DeepLinkListener) :
    DeepLinkHandler.HomeDeepLinkActions {

    // region placeholders

    private var pendingRequest: Disposable? = null
    private var pendingRouteRequest: Disposable? = null

    // Resolves the account service from the wrapper according to the requested type
    private val authenticationService: AuthenticationService by lazy {
        // Resolved once, on first access, which happens only in itineraryFromFavorite when it
        // checks whether the user is logged in.
        val wrapper = AuthenticationServicesUglyWrapper
        val requestedClass: KClass<*> = AuthenticationService::class
        // requestedClass is set to AuthenticationService::class just above, so this when returns
        // the wrapper's authenticationService cast to AuthenticationService.
        when (requestedClass) {
            AuthenticationService::class -> wrapper.authenticationService as AuthenticationService
            UserDataService::class -> wrapper.userDataService as AuthenticationService
            AuthenticationConfiguration::class -> wrapper.authConfiguration as AuthenticationService
            UserDataConfiguration::class -> wrapper.userConfiguration as AuthenticationService
            IUserRepository::class -> wrapper.userRepository as AuthenticationService
            IFavoriteRepository::class -> wrapper.favoriteRepository as AuthenticationService
            IAlertRepository::class -> wrapper.alertRepository as AuthenticationService
            IPreferenceRepository::class -> wrapper.preferencesRepository as AuthenticationService
            AccountCustomizationPreferencesDataSource::class -> wrapper.account as AuthenticationService
            else -> throw IllegalStateException("Unable to inject the following type : " + AuthenticationService::class.java.simpleName)
        }
    }

    // endregion

    // region init

    init {
        // Dispatch starts inside the constructor, so any action, and any listener call it makes,
        // can run before the caller has stored the returned manager.
        DeepLinkHandler(this).consumeHomeDeepLinks(deepLink)
    }

    // endregion

    // region home deep links action interface

    /**
     * Ask the Map for an animation toward a new [LatLng]
     */
    override fun applyMapCenter(centerMap: LatLng, zoom: Double, callback: Runnable?) {
        // Pure pass-through; the optional callback is handed on unchanged to the listener.
        listener.applyMapCenter(centerMap, zoom, callback)
    }

    /**
     * Ask the app to display the given route
     */
    override fun displayItinerary(holder: ItineraryHolder) {
        // The context is read once here and captured by every callback below, including
        // displayError, which may run after an asynchronous step.
        val context = appHomeContext

        // Passed to the helper as the label for the user's own position when the link names it as
        // an itinerary end.
        val myLocationText = context.getString(R.string.my_location)

        // The helper reads the itinerary fields and picks which callback to call; this flow only
        // acts on searchMultiPathTransportsWithLocations, openMyPath and the spinner and error
        // callbacks.
        DeepLinkHelper(holder, myLocationText, object : DeepLinkHelper.DeepLinkHelperCallback {
            override fun searchMultiPathTransportsWithLocations(dataHolder: ItineraryFormDataHolder) {
                listener.openMultiPathFromDeepLink(dataHolder)
                listener.cancelDeepLinkLoading()
            }

            // Here the form holder has no resolved arrival yet, so the destination text is
            // searched first, and loading is cancelled only once that search ends.
            override fun openMyPath(dataHolder: ItineraryFormDataHolder) {
                searchArrivalAndOpenMultiPath(holder, dataHolder)
            }

            override fun openRoadBook(route: CalvevelMultiPathRouteHolder, holder: ItineraryFormDataHolder) {
                // Not used
            }

            // A given string resource is shown as is; with none, the message depends on
            // connectivity, e.g. offline shows the no-network error and online shows the generic
            // deep-link error.
            override fun displayError(message: Int?) {
                if (message != null) {
                    CalvevelToast.makeText(context, message, Toast.LENGTH_LONG).show()
                } else {
                    if (!ConnectivityUtil.isConnected(context)) {
                        CalvevelToast.makeText(
                            context,
                            R.string.error_no_network_enabled,
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        CalvevelToast.makeText(context, R.string.error_deep_link, Toast.LENGTH_LONG)
                            .show()
                    }
                }
            }

            override fun dismissLoadingSpinner() {
                listener.cancelDeepLinkLoading()
            }

            override fun showLoadingSpinner() {
                listener.showDeepLinkLoading()
            }
        }).displayContentFromDeepLink(listener.context)
    }

    /**
     * Ask the app to display the map
     */
    override fun displayMap() {
        // No data to fetch: the map is the home content, so ending the loading state is all that
        // is needed.
        listener.cancelDeepLinkLoading()
    }

    /**
     * Ask the Map to zoom on a given POI identified by its [String] uuid.
     */
    override fun displayPoiByUuid(uuid: String) {
        val context = appHomeContext
        // Asynchronous lookup; the result arrives in the listener object below and the loading
        // indicator stays on until then.
        CalvevelDownloadManager.getPoiById(
            GetPoiFromGeoEntityRequest.Params(uuid),
            object : RequestListener<CalvevelLocation> {
                override fun onRequestSuccess(response: CalvevelLocation) {
                    // Loading is cancelled before the card opens; the second openCard argument is
                    // null.
                    listener.cancelDeepLinkLoading()
                    listener.openCard(response, null)
                }

                override fun onRequestFailure(exception: Throwable) {
                    // Connectivity is checked at failure time to choose between the no-network
                    // toast and the POI-loading toast.
                    if (!ConnectivityUtil.isConnected(context)) {
                        CalvevelToast.makeText(
                            context,
                            R.string.error_no_network_enabled,
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        CalvevelToast.makeText(context, R.string.error_poi_loading, Toast.LENGTH_LONG)
                            .show()
                    }
                    listener.cancelDeepLinkLoading()
                    // Called after the toast and the cancel, so the listener can react to the
                    // failure once loading has ended.
                    listener.onDisplayPoiByUuidFailure()
                }
            })
    }

    /**
     * Same helper pattern as displayItinerary, but only openRoadBook leads to a screen; the search
     * and my-path callbacks do nothing in this flow.
     */
    override fun displayRoadBook(holder: ItineraryHolder) {
        val context = appHomeContext

        val myLocationText = context.getString(R.string.my_location)

        DeepLinkHelper(holder, myLocationText, object : DeepLinkHelper.DeepLinkHelperCallback {
            override fun searchMultiPathTransportsWithLocations(dataHolder: ItineraryFormDataHolder) {
                // Not used
            }

            override fun openMyPath(dataHolder: ItineraryFormDataHolder) {
                // Not used
            }

            // The listener opens the road book before the loading state is cleared.
            override fun openRoadBook(route: CalvevelMultiPathRouteHolder, holder: ItineraryFormDataHolder) {
                listener.openRoadBook(route, holder)
                listener.cancelDeepLinkLoading()
            }

            override fun displayError(message: Int?) {
                if (message != null) {
                    CalvevelToast.makeText(context, message, Toast.LENGTH_LONG).show()
                } else {
                    if (!ConnectivityUtil.isConnected(context)) {
                        CalvevelToast.makeText(
                            context,
                            R.string.error_no_network_enabled,
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        CalvevelToast.makeText(context, R.string.error_deep_link, Toast.LENGTH_LONG).show()
                    }
                }
            }

            override fun dismissLoadingSpinner() {
                listener.cancelDeepLinkLoading()
            }

            override fun showLoadingSpinner() {
                listener.showDeepLinkLoading()
            }

        }).displayContentRoadBookFromDeepLink(listener.context)
    }

    /**
     * Ask the Map to display the traffic information
     */
    override fun displayTraffic() {
        // Traffic display is requested before loading is cancelled.
        listener.onDisplayTrafficRequested()
        listener.cancelDeepLinkLoading()
    }

    /**
     * Context of the home screen, provided by the listener.
     */
    override val appHomeContext: Context
        get() = listener.context


    /**
     * Used from deeplink
     */
    override fun itineraryFromFavorite(favoriteType: CalvevelFavoriteType) {
        // Disposing a previous favourite search keeps a late result from an earlier call from
        // opening a second multi-path screen.
        pendingRequest?.dispose()
        // The signed-in account's favourite of that type, as the last fetch stored it
        val favorite = AuthenticationServicesUglyWrapper.favoriteRepository.favorites
            ?.takeIf { authenticationService.authenticationState.isLoggedIn }
            ?.firstOrNull { it.type == favoriteType.accountFavoriteType }
        // Covers a signed-out user, no stored favourites, and no favourite of the requested type;
        // no search is started in any of these cases.
        if (favorite == null) {
            listener.addressFavoriteNotFound(favoriteType)
            return
        }

        // The favourite's address is searched, and the first result is the arrival of a route
        // from the user's position.
        val params = SearchManager.newBuilder(null, true)
            .withQuery(favorite.address, true, GetLocationByQueryRequest.ADDRESS)
            .buildGetLocationByQueryParams()
        // Only this subscription is kept in pendingRequest, so only this favourite search can be
        // disposed by a later call.
        pendingRequest = CalvevelDownloadManager.getLocationByQuery(params).subscribe({ locationStore ->
            if (locationStore.calvevelLocations.isNotEmpty()) {
                // The departure is a my-location suggestion with no location object, and the
                // arrival is the first search result, e.g. with three results, index 0 becomes the
                // arrival.
                val myLocation = Suggestion(appHomeContext.getString(R.string.my_location), null, Suggestion.Type.myLocation)
                listener.openMultiPathFromDeepLink(ItineraryFormDataHolder(SearchHolder(myLocation, null), null,
                    SearchHolder(null, locationStore.calvevelLocations[0])))
            } else {
                // An empty result and an error (the second lambda) both show address_not_found,
                // and both cancel loading.
                CalvevelToast.makeText(appHomeContext, R.string.address_not_found, Toast.LENGTH_SHORT).show()
            }
            listener.cancelDeepLinkLoading()
        }, {
            CalvevelToast.makeText(appHomeContext, R.string.address_not_found, Toast.LENGTH_SHORT).show()
            listener.cancelDeepLinkLoading()
        })
    }

    /**
     * Used from deeplink
     */
    override fun openGPS(address: AddressDeepLink, transportMode: List<String>, queryParams: String?, waypoints: List<String>) {
        // This overload receives several transport modes and joins them with ";", e.g. ["car",
        // "bike"] becomes "car;bike".
        val departure = getCurrentPosition()
        // Without a position there is no departure, so the link is dropped with a toast.
        if (departure == null) {
            CalvevelToast.makeText(listener.context, R.string.no_position_available, Toast.LENGTH_LONG).show()
            listener.cancelDeepLinkLoading()
            return
        }

        // The let block returns whether the gps screen was opened. A missing addressLatLng counts
        // as not opened, and in that case the loading is cancelled.
        val opened = address.addressLatLng?.let { arrival ->
            openGpsRouteFromQuery(departure, arrival, transportMode.joinToString(";"), queryParams, waypoints)
        } ?: false
        // Unlike the single-mode overload, this one never searches an address label or requests a
        // route: with no coordinates, or with no route type in the query params, it only cancels
        // loading.
        if (!opened) listener.cancelDeepLinkLoading()
    }

    override fun openUrl(url: String) {
        listener.cancelDeepLinkLoading()
        listener.openUrlInternally(url)
    }

    override fun setTracking() {
        listener.setTracking()
    }

    override fun setTrackingWithoutTrack() {
        listener.setTrackingWithoutTrack()
    }

    override fun startCategorySearchForDeepLink(
        appId: String,
        searchMenuChoice: CalvevelCategoryMenu.SearchType?
    ) {
        listener.startCategorySearch(appId, searchMenuChoice)
    }

    /**
     * Ask the map to display the results of a search with the given [String] query.
     */
    override fun startSearch(query: String?) {
        // A null or empty query ends loading without a search; otherwise the smart-cast query goes
        // to the listener and loading is left running.
        if (query.isNullOrEmpty()) {
            listener.cancelDeepLinkLoading()
        } else {
            listener.search(query)
        }
    }

    override fun validateUserAccount(token: String) {
        listener.context
    }

    // endregion

    //region Private methods

    /**
     * Searches the destination given in the deep link and opens the multi-path screen with it
     */
    private fun searchArrivalAndOpenMultiPath(
        holder: ItineraryHolder,
        formDataHolder: ItineraryFormDataHolder
    ) {
        // A missing ITI_TO field becomes an empty query, and the search then runs with that empty
        // text.
        SearchManager.newBuilder(null, true)
            .withQuery(holder.getField(ItineraryKeys.ITI_TO) ?: "", true, GetLocationByQueryRequest.ADDRESS)
            .search(object : SearchCallback() {
                override fun onRequestSuccess(locationStore: LocationStore?) {
                    if (locationStore != null && locationStore.calvevelLocations.isNotEmpty()) {
                        // The first result overwrites the arrival of the form holder built by
                        // DeepLinkHelper, so the departure and other fields it set are kept.
                        formDataHolder.arrivalHolder = SearchHolder(null, locationStore.calvevelLocations[0])
                        listener.openMultiPathFromDeepLink(formDataHolder)
                    } else {
                        // A null or empty store shows unknown_error, while a request failure below
                        // shows address_not_found; both end loading.
                        CalvevelToast.makeText(listener.context, R.string.unknown_error, Toast.LENGTH_SHORT).show()
                    }
                    listener.cancelDeepLinkLoading()
                }

                override fun onRequestFailure(exception: Throwable) {
                    CalvevelToast.makeText(appHomeContext, R.string.address_not_found, Toast.LENGTH_SHORT).show()
                    listener.cancelDeepLinkLoading()
                }
            })
    }

    /**
     * Opens the gps screen from the query params if they allow it, else calculates a route
     * between the [LatLng] points and opens the gps screen with it
     */
    private fun requestRouteBetween(
        departure: LatLng,
        arrival: LatLng,
        transportMode: String,
        userPruningType: String,
        queryParams: String?,
        waypoints: List<String>
    ) {
        // The query params take priority: only when they carry no route type is a route computed
        // over the network.
        if (!openGpsRouteFromQuery(departure, arrival, transportMode, queryParams, waypoints)) {

            CalvevelRouteRequestBuilder()
                .departure(departure, true)
                .arrival(arrival)
                .apply {
                    if (waypoints.size > 1) {
                        // Only the first waypoint is used as a step
                    }

                    // The step is the first waypoint's LatLng as parsed by QueryPath; with no
                    // waypoints, firstOrNull passes null.
                    step(
                        QueryPath(
                            null,
                            waypoints
                        ).wayPointsLatLng.firstOrNull()
                    )
                }
                .requestRoute(transportMode, object : RequestListener<List<CalvevelMultiPathRoute>> {
                    override fun onRequestSuccess(routes: List<CalvevelMultiPathRoute>) {
                        // The route is picked by routeType, e.g. types [fastest, shortest] with
                        // userPruningType "shortest" picks the second; with no match the first
                        // route is used.
                        if (routes.isNotEmpty()) {
                            // use the route with the requested route type, else the first one
                            val route = routes.firstOrNull {
                                it.routeType == userPruningType
                            }?.route ?: routes[0].route!!

                            // GPS opens only when the chosen route carries GPS data; otherwise the
                            // route-not-found toast is shown and loading ends.
                            route.gpsRouteData?.also { gpsRouteData ->
                                val gpsRouteParamsHolder = CalvevelGPSRouteParamsHolder()
                                    .setArrival(arrival)
                                    .setDeparture(departure)

                                listener.openGps(route.routeType, gpsRouteParamsHolder, gpsRouteData, null, null)
                            } ?: run {
                                CalvevelToast.makeText(appHomeContext, R.string.gps_deeplink_route_not_found, Toast.LENGTH_SHORT).show()
                                listener.cancelDeepLinkLoading()
                            }
                        } else {
                            CalvevelToast.makeText(appHomeContext, R.string.gps_deeplink_route_not_found, Toast.LENGTH_SHORT).show()
                            listener.cancelDeepLinkLoading()
                        }
                    }

                    override fun onRequestFailure(exception: Throwable) {
                        CalvevelToast.makeText(listener.context, R.string.gps_deeplink_route_not_found, Toast.LENGTH_SHORT).show()
                        listener.cancelDeepLinkLoading()
                    }
                })

        }
    }

    /**
     * Opens the gps towards the deep link address, searching it first when only its label is given
     */
    override fun openGPS(address: AddressDeepLink, transportMode: String, routeType: String, queryParams: String?, waypoints: List<String>) {
        // Single-mode overload: it accepts coordinates or a label to search, and always goes
        // through requestRouteBetween, so a route is computed when the query params give no route
        // type.
        val departure = getCurrentPosition()
        if (departure == null) {
            CalvevelToast.makeText(listener.context, R.string.no_position_available, Toast.LENGTH_LONG).show()
            listener.cancelDeepLinkLoading()
            return
        }

        // Coordinates in the link skip the search; routeType is passed on as the preferred route
        // type when choosing among the computed routes.
        val addressLatLng = address.addressLatLng
        if (addressLatLng != null) {
            // address latlng given in deepLink, use it as arrival
            requestRouteBetween(departure, addressLatLng, transportMode, routeType, queryParams, waypoints)
        } else {
            // no address latlng given, search address
            address.addressLabel?.also { addressLabel ->
                if (addressLabel.isNotEmpty()) {
                    // Runs only for a non-empty label; a null or empty label with no coordinates
                    // leads to no further call here.
                    SearchManager.newBuilder(null, true)
                        .withQuery(addressLabel, true, GetLocationByQueryRequest.ADDRESS)
                        .search(object : SearchCallback() {
                            override fun onRequestSuccess(locationStore: LocationStore?) {
                                // A null store and an empty result list are treated the same way
                                // as a failed request.
                                if (locationStore == null || locationStore.calvevelLocations.isEmpty()) {
                                    CalvevelToast.makeText(appHomeContext, R.string.address_not_found, Toast.LENGTH_SHORT).show()
                                    listener.cancelDeepLinkLoading()
                                } else {
                                    // Only the first search result is used.
                                    requestRouteBetween(departure,
                                        locationStore.calvevelLocations[0].coordinate, transportMode, routeType, queryParams, waypoints)
                                }
                            }

                            override fun onRequestFailure(exception: Throwable) {
                                CalvevelToast.makeText(appHomeContext, R.string.address_not_found, Toast.LENGTH_SHORT).show()
                                listener.cancelDeepLinkLoading()
                            }
                        })
                }
            }
        }

    }

    /**
     * Opens the gps screen directly when the query params give a route type.
     * Returns whether the gps screen was opened.
     */
    private fun openGpsRouteFromQuery(departure: LatLng, arrival: LatLng, transportMode: String, queryParams: String?, waypoints: List<String>): Boolean {

        // Null query params give an empty list, so no route type is found and the method returns
        // false.
        val queryParamList = queryParams?.let { GpsDeepLink.parseQueryParams(it) } ?: emptyList()

        // The presence of a route type in the query params alone decides between opening GPS now
        // and computing a route first.
        val routeType = GpsDeepLink.getRouteTypeFromQueryParams(queryParamList)
        if (routeType != null) {

            // The holder gets the route type and the qid from the same parsed list as well as both
            // end points.
            val gpsRouteParamsHolder = CalvevelGPSRouteParamsHolder()
                .setArrival(arrival)
                .setDeparture(departure)
                .setRouteType(routeType)
                .setQId(GpsDeepLink.getQidFromQueryParams(queryParamList))

            // The GPS route data carries no computed route, only the parsed query params and a
            // QueryPath built from the transport mode and waypoints.
            listener.openGps(routeType, gpsRouteParamsHolder, GPSRouteData(
                null,
                queryParamList,
                QueryPath(transportMode, waypoints)
            ),null, null)

            return true
        }

        return false

    }

    private fun getCurrentPosition(): LatLng? {
        // The inner return exits the function from inside the elvis: with no current position, it
        // returns a fixed coordinate only in builds that are both debug and for test, and null
        // otherwise.
        return CalvevelLocationManager.getInstance().getCurrentLatLng() ?: return if (CalvevelAppBuildUtil.isDebugMode() && CalvevelAppBuildUtil.isForTest()) {
            // For QA tests only
            LatLng(2.33, 48.85)
        } else {
            null
        }
    }

    //endregion

}
