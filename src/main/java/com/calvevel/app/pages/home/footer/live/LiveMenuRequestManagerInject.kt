/*
 * Fetches one live route for a favourite destination and hands results to registered callbacks.
 * getMultiPathRoute resolves the arrival label to a location and asks which transport modes are
 * available. It then tries each provider of the requested mode group in turn until one returns
 * routes. setCalvevelRoute caches a result per favourite type and notifies subscribers, and
 * getCalvevelRouteAsync replays that cache without a network call. Resolved arrival locations live
 * in one shared map, locked on itself, because the Rx chains write it from computation threads.
 */
package com.calvevel.app.pages.home.footer.live

import android.content.Context

import com.calvevel.app.R
import com.calvevel.app.common.search.searchhandler.SearchManager
import com.calvevel.app.map.MapData
import com.calvevel.app.pages.multipath.requests.MultiPathParamsHolder
import com.calvevel.app.pages.options.MultiPathOptionUtil
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.common.model.LatLng
import com.calvevel.services.CalvevelDownloadManager
import com.calvevel.services.requests.GetLocationByCoordinatesRequest
import com.calvevel.services.requests.GetLocationByQueryRequest
import com.calvevel.services.requests.GetMultiPathRequest
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathTransportMode
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathRoute
import com.calvevel.webservices.resource.store.MultiPathRouteStore

import dagger.hilt.android.qualifiers.ApplicationContext

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class LiveMenuRequestManagerInject @Inject constructor(@ApplicationContext val context: Context) {
    /**
     * Registered callbacks, notified in the order they were added; subscribe keeps each entry
     * unique.
     */
    val subscribers: MutableList<LiveMenuRequestCallBackInject> = mutableListOf()
    /**
     * Last result per favourite type, together with the transport mode that was requested; a null
     * route is stored as well, so replaying it yields null rather than nothing.
     */
    private var routeCache: HashMap<CalvevelFavoriteType, Pair<TransportModeStoreJson, MultiPathRouteStore?>> =
        HashMap()

    /**
     * Maps an arrival label to the location its query resolved to; fetchRouteByQuery writes it in
     * its first step and reads it back in its second, and getCalvevelLocation exposes it to
     * callers.
     */
    private val calvevelLocation: HashMap<String, CalvevelLocation> = HashMap()
    /**
     * Drops cached routes only; resolved arrival locations and the subscriber list are kept.
     */
    fun clearCache() {
        routeCache.clear()
    }

    /**
     * Pairs the given route with the transport mode code of the store it came from.
     */
    fun getCalvevelMultiPathRouteFrom(
        result: MultiPathRouteStore,
        multiPathRoute: MultiPathRoute
    ): CalvevelMultiPathRoute = CalvevelMultiPathRoute(result.transportMode.code, multiPathRoute)

    /**
     * Replays the cached result for type. If nothing was cached, the elvis return runs before
     * notifySubscribers, so no subscriber is called. If a pair was cached with a null route,
     * subscribers get null with the stored transport mode. Only the first route in the list is
     * passed on.
     */
    fun getCalvevelRouteAsync(type: CalvevelFavoriteType) {
        val calvevelRoute = routeCache[type]
        notifySubscribers(
            calvevelRoute?.second?.let { getCalvevelMultiPathRouteFrom(it, it.multiPathRouteList[0]) },
            type,
            calvevelRoute?.first
                ?: return
        )
    }

    /**
     * Returns an Observable that emits one route store per provider tried, stopping after the
     * first store that contains routes. It errors with RouteThrowableInject when a location
     * lookup, the arrival coordinate or the matching mode group comes back empty.
     */
    fun getMultiPathRoute(
        departure: LatLng,
        arrivalLabel: String,
        transportModeRequest: TransportModeStoreJson
    ): Observable<MultiPathRouteStore> {
        // Clears any earlier resolution of this label up front, so the second step of
        // fetchRouteByQuery can only find the location stored by this call's query.
        synchronized(calvevelLocation) { calvevelLocation.remove(arrivalLabel) }

        //used to convert arrival point query in calvevel location
        val getLocationByQueryRequestParams =
            SearchManager.newBuilder(MapData.DEFAULT_MAP_DATA, true)
                .withQuery(arrivalLabel, true, "poi_xor_address").buildGetLocationByQueryParams()

        // Taxi takes its departure label from the location found at the departure coordinates
        val routeObservable = if (transportModeRequest.id == "taxi") {

            // Reverse-geocodes the departure point. An empty result fails the chain; otherwise the
            // first location's address label becomes the departure label.
            CalvevelDownloadManager.getLocationByCoordinates(GetLocationByCoordinatesRequest.Params(departure))
                .observeOn(Schedulers.computation())
                .flatMap { response ->
                    if (response.calvevelLocations.isEmpty()) {
                        Observable.error(RouteThrowableInject())
                    } else {
                        val label = response.calvevelLocations[0].address.label
                        fetchRouteByQuery(
                            context,
                            departure,
                            label,
                            arrivalLabel,
                            transportModeRequest,
                            getLocationByQueryRequestParams
                        )
                    }
                }.observeOn(AndroidSchedulers.mainThread(), true)

        } else {
            // All other modes use the localized my-location string as the departure label.
            val departureLabel = context.getString(R.string.my_location)

            fetchRouteByQuery(
                context,
                departure,
                departureLabel,
                arrivalLabel,
                transportModeRequest,
                getLocationByQueryRequestParams
            )
        }
        return routeObservable
    }

    /**
     * Stores and broadcasts a result for type; a null route is cached and passed on as null.
     */
    fun setCalvevelRoute(
        route: MultiPathRouteStore?,
        type: CalvevelFavoriteType,
        transportModeRequest: TransportModeStoreJson
    ) {
        // Cached before notifying, so a subscriber that calls getCalvevelRouteAsync from its callback
        // sees the new value.
        routeCache[type] = Pair(transportModeRequest, route)
        val multiPathRoute = route?.let {
            getCalvevelMultiPathRouteFrom(it, route.multiPathRouteList[0])
        }
        notifySubscribers(multiPathRoute, type, transportModeRequest)
    }

    /**
     * A second call with an equal subscriber is ignored.
     */
    fun subscribe(subscriber: LiveMenuRequestCallBackInject) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber)
        }
    }

    /**
     * Returns false when the subscriber was not registered.
     */
    fun unsubscribe(subscriber: LiveMenuRequestCallBackInject): Boolean {
        return subscribers.remove(subscriber)
    }

    fun unsubscribeAll() {
        subscribers.clear()
    }

    private fun notifySubscribers(
        response: CalvevelMultiPathRoute?,
        type: CalvevelFavoriteType,
        transportModeRequest: TransportModeStoreJson
    ) {
        // The list is iterated directly, so subscribe or unsubscribe must not be called from
        // inside calvevelRoute.
        subscribers.forEach { subscriber ->
            subscriber.calvevelRoute(response, type, transportModeRequest)
        }
    }

    /**
     * Returns the map itself, not a copy; the Rx chains in this class lock on this same map when
     * they use it.
     */
    fun getCalvevelLocation(): HashMap<String, CalvevelLocation> = calvevelLocation


    /**
     * Runs two chained requests. The first resolves the arrival label, stores the first hit under
     * that label, builds multipath params that prefer the requested mode, and asks which transport
     * modes are available. The second reads the stored location back, picks the mode group whose
     * id matches the request, and passes its providers to fetchRoutesForModes. Both hops run on
     * the computation scheduler, and results arrive on the main thread with errors delayed until
     * pending items are delivered.
     */
    private fun fetchRouteByQuery(
        context: Context,
        departure: LatLng,
        departureLabel: String,
        arrival: String,
        transportModeRequest: TransportModeStoreJson,
        getLocationByQueryRequestParams: GetLocationByQueryRequest.Params
    ): Observable<MultiPathRouteStore> {

        return CalvevelDownloadManager.getLocationByQuery(getLocationByQueryRequestParams)
            .observeOn(Schedulers.computation())
            .flatMap { response ->
                if (response.calvevelLocations.isEmpty()) {
                    Observable.error(RouteThrowableInject())
                } else {
                    val location = response.calvevelLocations[0]
                    synchronized(calvevelLocation) { calvevelLocation[arrival] = location }
                    val multiPathParamsBuilder =
                        MultiPathParamsHolder.with(departure, location.coordinate)
                            .departureIsMyPosition(true)
                            .date(null, true)
                            .addressesLabels(departureLabel, arrival)
                            .skippedProviders(MultiPathOptionUtil.skippedProviders)
                            .prefTransportMode(transportModeRequest.id)
                            .build()
                    // Passes the built params through fillMultiPathParamsBuilder before
                    // transportParams is read, so any changes it makes are included in the
                    // request.
                    MultiPathOptionUtil.fillMultiPathParamsBuilder(context, multiPathParamsBuilder)
                    CalvevelDownloadManager.getMultiPathTransportModes(multiPathParamsBuilder.transportParams)
                }
            }.observeOn(Schedulers.computation())
            .flatMap { response ->

                val location = synchronized(calvevelLocation) { calvevelLocation[arrival] }
                // The location is reread from the shared map rather than carried through the
                // chain; a missing entry, or one without coordinates, ends in
                // RouteThrowableInject.
                if (location?.coordinate == null) {
                    Observable.error(RouteThrowableInject())
                } else {
                    // For example, if the request id is taxi and the response lists groups public
                    // and taxi, the taxi group's provider names are used; if no group id matches,
                    // the chain errors.
                    val transportModeGroup =
                        response.multiPathTransports.possibleTransportModeGroups.find { group ->
                            group.id == transportModeRequest.id
                        }

                    if (transportModeGroup == null) {
                        Observable.error(RouteThrowableInject())
                    } else {
                        fetchRoutesForModes(
                            transportModeGroup.possibleTransportProviderNames,
                            response.multiPathTransports.queryId,
                            departure,
                            location,
                            departureLabel,
                            arrival
                        )
                    }
                }
            }.observeOn(AndroidSchedulers.mainThread(), true)
    }

    /**
     * Tries providers strictly one after another, because concatMap starts the next request only
     * when the previous one completes. takeUntil emits each store and completes after the first
     * one with a non-empty route list. With providers A, B and C, where A returns no routes and B
     * does, A's empty store and B's store are emitted and C is never requested. If no provider has
     * routes, every store is emitted and the Observable completes normally.
     */
    private fun fetchRoutesForModes(
        providersList: List<String>,
        queryId: String,
        departure: LatLng,
        arrivalLocation: CalvevelLocation,
        departureLabel: String,
        arrivalLabel: String
    ): Observable<MultiPathRouteStore> {
        return Observable.fromIterable(providersList)
            .concatMap { transportMode ->
                requestMultiPathRoute(
                    transportMode,
                    queryId,
                    departure,
                    arrivalLocation,
                    departureLabel,
                    arrivalLabel
                )
            }
            .takeUntil { response -> response.multiPathRouteList.isNotEmpty() }
    }

    /**
     * Builds a request for a single provider, passing queryId as the multipath session id and the
     * labels resolved earlier.
     */
    private fun requestMultiPathRoute(
        transportMode: String,
        queryId: String,
        departure: LatLng,
        arrivalLocation: CalvevelLocation,
        departureLabel: String,
        arrivalLabel: String
    ): Observable<MultiPathRouteStore> {
        val mode =
            CalvevelMultiPathTransportMode(transportMode, true, 0)
        val builder = GetMultiPathRequest.Params.Builder(
            departure,
            arrivalLocation.coordinate,
            mode
        )
            .setMultiPathSessionId(queryId)
            .setDepartureLabel(departureLabel)
            .setArrivalLabel(
                arrivalLabel
            )
        // Options are filled in before build(), since the built params are what gets sent.
        MultiPathOptionUtil.fillMultiPathParamsBuilder(context, builder)
        val params = builder.build()
        return CalvevelDownloadManager.getMultiPathRoute(params)
    }
}
