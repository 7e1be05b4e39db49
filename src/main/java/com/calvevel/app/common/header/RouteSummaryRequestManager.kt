/*
 * Requests route summaries between a departure and an arrival and reports the outcome through a
 * Listener. A caller gets an instance from with and sets options through the chained setters. It
 * then calls one of the two loadRouteSummary overloads, which build the params holder and
 * subscribe to download observables. One overload asks for a single forced transport mode. The
 * other first fetches the available transport modes and then requests a route for each of them,
 * with a per-load BooleanRef shared by the companion callbacks to decide whether completion must
 * report that no route was found.
 */
package com.calvevel.app.common.header

import android.content.Context
import com.calvevel.app.pages.multipath.requests.MultiPathParamsHolder
import com.calvevel.app.pages.options.MultiPathOptionUtil
import com.calvevel.common.model.LatLng
import com.calvevel.services.CalvevelDownloadManager
import com.calvevel.utils.ConnectivityUtil
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathTransportMode
import com.calvevel.webservices.resource.store.MultiPathRouteStore
import com.calvevel.webservices.resource.store.MultiPathTransportsStore
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

/**
 * Helper class to manage multiPath route requests.
 *
 */
class RouteSummaryRequestManager private constructor(departure: LatLng, arrival: LatLng) {
    /**
     * Collects the request options; the setters below forward to it and return this so calls can
     * be chained before a load.
     */
    private var builder: MultiPathParamsHolder.Builder? = MultiPathParamsHolder.with(departure, arrival)

    /**
     * Callback for the route request
     *
     */
    interface Listener {
        /**
         * Called when a route has been found
         *
         * @param routeStore The store with the found routes
         */
        fun onRouteRequestSuccess(routeStore: MultiPathRouteStore)


        /**
         * Called when the route request has failed (or no route has been found)
         *
         * @param noConnection `true` if no connection is available
         */
        fun onRouteRequestError(noConnection: Boolean)
    }

    /**
     * When non-null, both loads use it instead of building a new holder from the builder.
     */
    private var holder: MultiPathParamsHolder? = null

    fun prefTransportMode(preferredTransportMode: String?): RouteSummaryRequestManager {
        builder?.prefTransportMode(preferredTransportMode)
        return this
    }

    fun skippedProvider(skippedProviders: List<String>): RouteSummaryRequestManager {
        builder?.skippedProviders(skippedProviders)
        return this
    }

    /**
     * Requests a route for forcedMode only, wrapped as a recommended mode with index 0. Every
     * non-empty store emitted is reported as a success, so the listener may be called more than
     * once. An error reports whether the device is offline. Returns without calling the listener
     * if no params holder can be obtained.
     */
    fun loadRouteSummary(
        context: Context,
        forcedMode: String,
        listener: RouteSummaryRequestManager.Listener
    ) {
        val holder = holder ?: (builder?.build() ?: return)
        // Shared only by the callbacks of this subscription, so separate loads never see each
        // other's flag.
        val hasFoundRoute = Ref.BooleanRef()
        MultiPathOptionUtil.fillMultiPathParamsBuilder(context, holder)
        (CalvevelMultiPathTransportMode(forcedMode, true, 0))
            .let {
                CalvevelDownloadManager.getMultiPathRoute(
                    holder.buildGetMultiPathRequestParams(
                        it,
                        true
                    )
                )
            }
            .subscribe({ onRouteStoreReceived(hasFoundRoute, listener, it) },
                { reportRouteError(listener, context, it) },
                { notifyIfNoRoute(hasFoundRoute, listener) })
    }

    /**
     * Fetches the transport modes, turns the providers of the first mode group into one mode each,
     * and requests a route per mode through flatMap, so results can arrive in any order. Only the
     * first non-empty store is reported as a success. No observeOn appears in this chain, so
     * listener callbacks run on the thread where the download observables emit.
     */
    fun loadRouteSummary(
        context: Context,
        listener: RouteSummaryRequestManager.Listener
    ) {
        val paramsHolder = holder ?: (builder?.build() ?: return)
        val hasFoundRoute = Ref.BooleanRef()
        MultiPathOptionUtil.fillMultiPathParamsBuilder(context, paramsHolder)
        CalvevelDownloadManager.getMultiPathTransportModes(
            paramsHolder.transportParams
        )
            .subscribeOn(Schedulers.computation())
            .flatMapIterable { transportsStore ->
                transportModesFor(paramsHolder, transportsStore)
            }
            .subscribeOn(Schedulers.io())
            .flatMap { transportMode ->
                routeRequestFor(paramsHolder, transportMode)
            }
            .subscribe({ onRouteStoreReceivedOnce(hasFoundRoute, listener, it) }, { reportRouteFailure(listener, context, it) }, { notifyIfNoRouteAfterModes(hasFoundRoute, listener) })
    }

    companion object {
        @JvmStatic
        fun with(departure: LatLng, arrival: LatLng): RouteSummaryRequestManager {
            return RouteSummaryRequestManager(departure, arrival)
        }

        /**
         * Uses only the first group and numbers its providers by position: providers a, b and c
         * give indices 0, 1 and 2, all with that group's recommended flag. With no groups or no
         * providers the list is empty, so no route is requested and completion reports an error.
         */
        private fun buildTransportModes(store: MultiPathTransportsStore): List<CalvevelMultiPathTransportMode> {
            val possibleTransportModeGroups =
                store.multiPathTransports.possibleTransportModeGroups
            if (!possibleTransportModeGroups.isEmpty()) {
                var index = 0
                val group = possibleTransportModeGroups[0]
                val possibleTransportProviders = group.possibleTransportProviders
                if (!possibleTransportProviders.isEmpty()) {
                    return possibleTransportProviders.map { provider -> CalvevelMultiPathTransportMode(provider.name, group.isRecommended, index++) }
                }
            }
            return emptyList()
        }

        @JvmStatic
        private fun onRouteStoreReceived(hasFoundRoute: Ref.BooleanRef, listener: RouteSummaryRequestManager.Listener, routeStore: MultiPathRouteStore) {
            // The flag is set by any store with at least one route, and only such stores are
            // reported as success. Empty stores are left for completion to report as an error.
            if (!routeStore.multiPathRouteList.isEmpty()) {
                hasFoundRoute.element = true
                listener.onRouteRequestSuccess(routeStore)
            }
        }

        @JvmStatic
        private fun onRouteStoreReceivedOnce(hasFoundRoute: Ref.BooleanRef, listener: RouteSummaryRequestManager.Listener, routeStore: MultiPathRouteStore) {
            if (!hasFoundRoute.element && !routeStore.multiPathRouteList.isEmpty()) {
                hasFoundRoute.element = !routeStore.multiPathRouteList.isEmpty()
                listener.onRouteRequestSuccess(routeStore)
            }
        }

        /**
         * The throwable is not inspected; noConnection reflects connectivity at the moment of the
         * error.
         */
        @JvmStatic
        private fun reportRouteError(listener: RouteSummaryRequestManager.Listener, context: Context, throwable: Throwable) {
            // No route found (or an error occurred)
            listener.onRouteRequestError(!ConnectivityUtil.isConnected(context))
        }


        @JvmStatic
        private fun reportRouteFailure(listener: RouteSummaryRequestManager.Listener, context: Context, throwable: Throwable) {
            // No route found (or an error occurred)
            listener.onRouteRequestError(!ConnectivityUtil.isConnected(context))
        }

        @JvmStatic
        private fun notifyIfNoRoute(hasFoundRoute: Ref.BooleanRef, listener: RouteSummaryRequestManager.Listener) {
            if (!hasFoundRoute.element) {
                // No route found (or an error occurred)
                listener.onRouteRequestError(false)
            }
        }


        @JvmStatic
        private fun notifyIfNoRouteAfterModes(hasFoundRoute: Ref.BooleanRef, listener: RouteSummaryRequestManager.Listener) {
            if (!hasFoundRoute.element) {
                // No route found (or an error occurred)
                listener.onRouteRequestError(false)
            }
        }


        @JvmStatic
        private fun transportModesFor(paramsHolder: MultiPathParamsHolder, transportsStore: MultiPathTransportsStore): Iterable<CalvevelMultiPathTransportMode> {
            paramsHolder.multiPathTransportsStore = transportsStore
            return buildTransportModes(transportsStore)
        }


        @JvmStatic
        private fun routeRequestFor(paramsHolder: MultiPathParamsHolder, transportMode: CalvevelMultiPathTransportMode): ObservableSource<MultiPathRouteStore> {
            return CalvevelDownloadManager.getMultiPathRoute(paramsHolder.buildGetMultiPathRequestParams(transportMode, true))
        }
    }
}
