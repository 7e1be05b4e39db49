/*
 * Turns deep-link data into network results: getLocation resolves a text label to locations, and
 * getRoadBook chains three downloads, first the available transport modes, then a multi-path route
 * for one mode group and provider, then the road book of that route's first holder. Each stage's
 * flatMap runs on the computation scheduler, and results come back on the main thread with errors
 * delayed. fetchMultiPathRoute stores the chosen group and transport in fields that
 * loadRoadBookForRoute reads, so the road-book stage depends on that step having run first. A
 * missing group, provider list or route holder, or an empty road-book link, ends the stream with a
 * bare Throwable.
 */
package com.calvevel.app.deeplink

import android.content.Context
import com.calvevel.app.common.search.searchhandler.SearchManager
import com.calvevel.app.map.MapData
import com.calvevel.app.pages.multipath.requests.MultiPathParamsHolder
import com.calvevel.app.pages.options.MultiPathOptionUtil
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder
import com.calvevel.app.routes.MultiPathTransportGroupHolder
import com.calvevel.common.model.LatLng
import com.calvevel.services.CalvevelDownloadManager
import com.calvevel.services.requests.GetLocationByQueryRequest
import com.calvevel.services.requests.GetMultiPathRequest
import com.calvevel.services.requests.RoadBookRequest
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathTransportMode
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathTransportModeGroup
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBook
import com.calvevel.webservices.resource.store.LocationStore
import com.calvevel.webservices.resource.store.MultiPathRouteStore
import com.calvevel.webservices.resource.store.MultiPathTransportsStore
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

class DeepLinkRequestManager(val context: WeakReference<Context>) {

    /**
     * fetchMultiPathRoute sets transport and group before the road-book stage reads them; as
     * lateinit fields, reading them before that throws.
     */
    lateinit var transport: String
    lateinit var group: MultiPathTransportModeGroup
    /**
     * The first route holder chosen by loadRoadBookForRoute, left for callers to read once a road
     * book is requested.
     */
    lateinit var route: CalvevelMultiPathRouteHolder

    /**
     * Searches with the default map data, passing the label with
     * GetLocationByQueryRequest.POI_XOR_ADDRESS as the query kind.
     */
    fun getLocation(label: String): Observable<LocationStore> {
        return CalvevelDownloadManager.getLocationByQuery(SearchManager.newBuilder(MapData.DEFAULT_MAP_DATA, true)
                .withQuery(label, true, GetLocationByQueryRequest.POI_XOR_ADDRESS)
                .buildGetLocationByQueryParams())
    }

    /**
     * mode picks the transport mode group by id and transportMode the preferred provider inside
     * it; the context argument, not the weak field, is used to fill options.
     */
    fun getRoadBook(context: Context, departure: LatLng, departureLabel: String, arrival: LatLng, arrivalLabel: String, mode: String, transportMode: String): Observable<RoadBook> {
        return fetchTransportModes(context, departure, departureLabel, arrival, arrivalLabel, mode, transportMode)
                .observeOn(Schedulers.computation())
                .flatMap { loadRoadBookForRoute(it) }
                .observeOn(AndroidSchedulers.mainThread(), true)
    }

    /**
     * Builds the mode query with the departure flagged as the user's position and date(null,
     * true), then lets MultiPathOptionUtil add options from the context.
     */
    private fun fetchTransportModes(context: Context, departurePosition: LatLng, departureLabel: String, arrivalPosition: LatLng, arrivalLabel: String, itineraryMode: String, transportMode: String): Observable<MultiPathRouteStore> {
        val builder: MultiPathParamsHolder = MultiPathParamsHolder.with(departurePosition, arrivalPosition)
                .departureIsMyPosition(true)
                .date(null, true)
                .addressesLabels(departureLabel, arrivalLabel)
                .build()

        // Runs after build() and before transportParams is read, so the options reach the request.
        MultiPathOptionUtil.fillMultiPathParamsBuilder(context, builder)

        return CalvevelDownloadManager.getMultiPathTransportModes(builder.transportParams)
                .observeOn(Schedulers.computation())
                .flatMap { fetchMultiPathRoute(transportMode, it, departurePosition, arrivalPosition, departureLabel, arrivalLabel, itineraryMode, context) }
                .observeOn(AndroidSchedulers.mainThread(), true)
    }

    private fun fetchMultiPathRoute(transportMode: String, multiPathTransport: MultiPathTransportsStore, departurePosition: LatLng, arrivalPosition: LatLng, departureLabel: String, arrivalLabel: String, itineraryMode: String, context: Context): Observable<MultiPathRouteStore> {
        var observable: Observable<MultiPathRouteStore>? = null

        // The first group whose id equals itineraryMode wins; no match yields an error.
        val group = multiPathTransport.multiPathTransports.possibleTransportModeGroups.firstOrNull { it.id == itineraryMode }

        if (group == null) {
            observable = Observable.error(Throwable())
        } else {
            val possibleTransportProviderNames = group.possibleTransportProviderNames
            if (possibleTransportProviderNames != null && !possibleTransportProviderNames.isEmpty()) {

                val multiPathSessionId = multiPathTransport.multiPathTransports.queryId
                // Example: with providers ["a", "b"], transportMode "b" gives index 1 and picks
                // "b"; "x" gives -1 and falls back to "a".
                val index = (possibleTransportProviderNames).indexOf(transportMode)
                val transport: String
                transport = if (index >= 0) {
                    possibleTransportProviderNames[index]
                } else {
                    possibleTransportProviderNames[0]
                }

                // Stored when this Observable is built, before the route request is subscribed.
                // The request reuses the mode query's queryId as its session id.
                this.group = group
                this.transport = transport
                observable = CalvevelDownloadManager.getMultiPathRoute(GetMultiPathRequest.Params.Builder(departurePosition, arrivalPosition,
                        CalvevelMultiPathTransportMode(transport, true, 0))
                        .setMultiPathSessionId(multiPathSessionId)
                        .setDepartureLabel(departureLabel)
                        .setArrivalLabel(arrivalLabel)
                        .also { MultiPathOptionUtil.fillMultiPathParamsBuilder(context, it) }
                        .build())

            } else {
                observable = Observable.error(Throwable())
            }
        }

        return observable
    }

    private fun loadRoadBookForRoute(store: MultiPathRouteStore): Observable<RoadBook> {
        val group = this.group
        // Adds the downloaded routes to a holder for the stored group under the chosen transport,
        // then takes its first route holder.
        val groupHolder = MultiPathTransportGroupHolder(group)
        groupHolder.addRoutes(store, transport)

        val routeHolder = groupHolder.firstRouteHolder

        var observable: Observable<RoadBook>? = null

        if (routeHolder != null) {
            route = routeHolder
            val route = routeHolder.calvevelMultiPathRoute

            val roadBookURL = route.getRoadBookLinkUrl(true)!!
            // An empty link gives an error instead of a road-book request.
            if (roadBookURL.isNotEmpty()) {
                observable = CalvevelDownloadManager.getRoadBook(RoadBookRequest.Params(route, roadBookURL))
            } else {
                observable = Observable.error(Throwable())
            }

        } else {
            observable = Observable.error(Throwable())
        }

        return observable
    }
}
