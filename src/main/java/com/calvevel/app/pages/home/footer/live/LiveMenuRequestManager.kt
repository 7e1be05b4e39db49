/*
 * Resolves a route to a typed arrival label as an RxJava chain. First it geocodes the label, then
 * fetches the multipath transport modes, then requests the route for the mode group matching the
 * requested transport mode. For taxi, the departure label is first resolved from the departure
 * coordinates. Network stages run on the computation scheduler and results come back on the main
 * thread. The first stage writes the resolved destination into the shared calvevelLocation map and
 * the last stage reads it back. The companion holds the singleton, a per-type route cache and the
 * one callback that receives cached or newly set routes.
 */
package com.calvevel.app.pages.home.footer.live

import android.content.Context

import androidx.annotation.VisibleForTesting

import com.calvevel.app.R
import com.calvevel.app.common.search.searchhandler.SearchManager
import com.calvevel.app.map.MapData
import com.calvevel.app.pages.multipath.requests.MultiPathParamsHolder
import com.calvevel.app.pages.options.MultiPathOptionUtil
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

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.util.HashMap

import kotlin.jvm.JvmStatic

/**
 * Holds the Context only weakly, so the shared instance does not keep it alive; getInstance builds
 * a new manager once it has been cleared.
 */
@Deprecated("Consider to  use the inject version of this class please use LiveMenuRequestManagerInject instead")
class LiveMenuRequestManager private constructor(val context: WeakReference<Context>) {

    /**
     * Maps a destination label to the location the query found for it. It is written and read from
     * computation-thread stages, so every access goes through synchronized on the map itself.
     */
    val calvevelLocation: HashMap<String, CalvevelLocation> = HashMap()

    fun getMultiPathRoute(departure: LatLng, arrivalLabel: String, transportModeRequest: TransportModeStoreJson): Observable<MultiPathRouteStore> {
        // Drops any entry from an earlier request, so the later lookup by label only sees a
        // location stored by this request's query.
        synchronized(calvevelLocation) { calvevelLocation.remove(arrivalLabel) }
        val params = SearchManager.newBuilder(MapData.DEFAULT_MAP_DATA, true)
                .withQuery(arrivalLabel, true, "poi_xor_address")
                .buildGetLocationByQueryParams()

        // When the Context has been collected, no request is made and subscribers get a plain
        // Throwable.
        return context.get()?.let { context ->
            if (transportModeRequest.id == "taxi") {
                // For a taxi the departure label is resolved from the departure coordinates
                CalvevelDownloadManager.getLocationByCoordinates(GetLocationByCoordinatesRequest.Params(departure))
                        .observeOn(Schedulers.computation())
                        .flatMap {
                            // Takes the label of the first reverse-geocoded location as the
                            // departure label; an empty result ends the chain with RouteThrowable.
                            if (it.calvevelLocations.isNotEmpty()) {
                                queryMultiPathRoute(context, departure, it.calvevelLocations[0].address.label, arrivalLabel, transportModeRequest, params)
                            } else {
                                Observable.error(RouteThrowable())
                            }

                        }
                        .observeOn(AndroidSchedulers.mainThread(), true)
            } else {
                // Any mode other than taxi labels the departure with the localized my_location
                // string instead of looking it up.
                queryMultiPathRoute(context, departure, context.getString(R.string.my_location), arrivalLabel, transportModeRequest, params)
            }

        } ?: Observable.error(Throwable())
    }

    private fun queryMultiPathRoute(context: Context, origin: LatLng, originLabel: String, destinationLabel: String, destinationTransport: TransportModeStoreJson, params: GetLocationByQueryRequest.Params): Observable<MultiPathRouteStore> {
        // Assigned inside the first flatMap before it is read there; it is declared outside only
        // so the lambda can set it.
        lateinit var filledParamsHolder: MultiPathParamsHolder

        return CalvevelDownloadManager.getLocationByQuery(params)
                .observeOn(Schedulers.computation())
                .flatMap {
                    // The first match is treated as the destination and cached under
                    // destinationLabel for the next stage; no match gives RouteThrowable.
                    if (it.calvevelLocations.isNotEmpty()) {
                        val location = it.calvevelLocations[0]
                        synchronized(calvevelLocation) { calvevelLocation[destinationLabel] = location }
                        filledParamsHolder = MultiPathParamsHolder.with(origin, location.coordinate)
                                .departureIsMyPosition(true)
                                .date(null, true)
                                .addressesLabels(originLabel, destinationLabel)
                                .skippedProviders(MultiPathOptionUtil.skippedProviders)
                                .build()

                        // Options read through the context are applied to the holder before its
                        // transportParams are sent.
                        MultiPathOptionUtil.fillMultiPathParamsBuilder(context, filledParamsHolder)

                        CalvevelDownloadManager.getMultiPathTransportModes(filledParamsHolder.transportParams)
                    } else {
                        Observable.error(RouteThrowable())
                    }
                }
                .observeOn(Schedulers.computation())
                .flatMap {
                    // The destination is read back from calvevelLocation rather than passed down the
                    // stream. A missing entry or coordinate gives RouteThrowable.
                    val destination = synchronized(calvevelLocation) { calvevelLocation[destinationLabel] }

                    // A null coordinate is treated like a missing location, since the route
                    // request needs both end points.
                    if (destination?.coordinate != null) {
                        // Picks the group whose id equals the requested mode id. For example, a
                        // request for "taxi" only proceeds if the server offered a group with id
                        // "taxi"; otherwise RouteThrowable.
                        val destinationMultiPathTransportMode = it.multiPathTransports.possibleTransportModeGroups.firstOrNull { multipathTransportModeGroup ->
                            multipathTransportModeGroup.id == destinationTransport.id
                        }
                        destinationMultiPathTransportMode?.let { multiPathTransportModeGroup ->
                            val possibleTransportProviderNames = multiPathTransportModeGroup.possibleTransportProviderNames
                            // The queryId of the transport-modes response is sent as the session
                            // id, tying the route request to that earlier query.
                            val multiPathSessionId = it.multiPathTransports.queryId
                            // The route is asked for the first provider name listed by the chosen
                            // group.
                            val params = GetMultiPathRequest.Params
                                    .Builder(origin, destination.coordinate, CalvevelMultiPathTransportMode(possibleTransportProviderNames[0], true, 0))
                                    .setMultiPathSessionId(multiPathSessionId)
                                    .setDepartureLabel(originLabel)
                                    .setArrivalLabel(destinationLabel)

                            MultiPathOptionUtil.fillMultiPathParamsBuilder(context, params)

                            val requestParams = params.build()

                            CalvevelDownloadManager.getMultiPathRoute(requestParams)
                        } ?: run {
                            Observable.error(RouteThrowable())
                        }

                    } else {
                        Observable.error(RouteThrowable())
                    }
                }
                .observeOn(AndroidSchedulers.mainThread(), true)
    }

    companion object {
        /**
         * Static state shared by every caller in the process, independent of which instance ran
         * the request.
         */
        private var instance: LiveMenuRequestManager? = null

        /**
         * Keyed by the caller's type; the route half may be null when setCalvevelRoute got no
         * route.
         */
        private val routeCache = HashMap<Int, Pair<TransportModeStoreJson, MultiPathRouteStore?>>()

        private var callBack: CallBack? = null

        @JvmStatic
        fun getCalvevelRouteAsync(type: Int) {
            // Calls the callback directly with what is cached. An unknown type yields a null route
            // with TransportModeStoreJson.defaultTransportMode.
            val cachedRoute = routeCache[type]
            val calvevelRoute = cachedRoute?.second?.let {
                getCalvevelMultiPathRouteFrom(it, it.multiPathRouteList[0])
            }
            callBack?.calvevelRoute(calvevelRoute, type, cachedRoute?.first
                    ?: TransportModeStoreJson.defaultTransportMode)
        }

        @VisibleForTesting
        fun getCalvevelMultiPathRouteFrom(result: MultiPathRouteStore, multiPathRoute: MultiPathRoute): CalvevelMultiPathRoute {
            // Pairs one route of the store with the store's transport mode code.
            return CalvevelMultiPathRoute(result.transportMode.code, multiPathRoute)
        }

        @JvmStatic
        fun resetCallBack() {
            callBack = null
        }

        @JvmStatic
        internal fun setCallBack(callBack: CallBack) {
            // Only one callback is kept; setting a new one replaces the previous listener.
            this.callBack = callBack
        }

        fun setCalvevelRoute(route: MultiPathRouteStore?, type: Int, transportModeRequest: TransportModeStoreJson) {
            // Stored even when route is null, so a later getCalvevelRouteAsync replays the same mode.
            routeCache[type] = Pair(transportModeRequest, route)
            val calvevelRoute = route?.let {
                getCalvevelMultiPathRouteFrom(it, it.multiPathRouteList[0])
            }
            callBack?.calvevelRoute(calvevelRoute, type, transportModeRequest)
        }

        fun clearCache() {
            // Empties only the route cache; the callback and the singleton stay as they are.
            routeCache.clear()
        }

        fun getInstance(context: Context): LiveMenuRequestManager {
            // A living context keeps the existing instance, even when a different context is
            // passed in.
            if (instance?.context?.get() == null) {
                instance = LiveMenuRequestManager(WeakReference(context))
            }
            return instance!!
        }
    }
}
