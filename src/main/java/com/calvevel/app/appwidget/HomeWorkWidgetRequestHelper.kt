/*
 * Builds an Rx stream that emits one route, paired with a transport label, from the device's
 * position to a given location. Trips shorter than walkDistanceLimit go straight to a single
 * walking request. Longer trips first fetch the possible transport mode groups, then take the
 * first group's provider names and label, then request a route. Route requests try providers in
 * list order and recurse into the rest of the list whenever a response holds no routes. The stream
 * emits an error once no providers remain.
 */
package com.calvevel.app.appwidget

import android.content.Context
import android.location.Location
import com.calvevel.app.R
import com.calvevel.app.pages.options.MultiPathOptionUtil
import com.calvevel.app.routes.MultiPathTransportModesHolder
import com.calvevel.common.model.LatLng
import com.calvevel.services.CalvevelDownloadManager
import com.calvevel.services.requests.GetMultiPathRequest
import com.calvevel.services.requests.GetMultiPathTransportsRequest
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathTransportMode
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathRoute
import com.calvevel.webservices.resource.store.MultiPathRouteStore
import com.calvevel.webservices.resource.store.MultiPathTransportsStore
import io.reactivex.Observable
import io.reactivex.ObservableSource

object HomeWorkWidgetRequestHelper {
    // Below this distance, only a walking route is requested
    const val walkDistanceLimit = 400
    const val walkTransportMode = "walk"
    /**
     * Label attached to the holder when the short-distance walking request is used.
     */
    const val pedestrianLabel = "piéton"

    data class MultiPathRouteHolder(val transportLabel: String, val route: MultiPathRoute)

    @JvmStatic
    fun getMultiPathRoute(context: Context, myPosition: Location, calvevelLocation: CalvevelLocation): Observable<MultiPathRouteHolder> {
        val myLatLng = LatLng(myPosition.latitude, myPosition.longitude)
        val arrivalLatLng = calvevelLocation.coordinate
        val departureLabel = context.getString(R.string.my_location)
        val arrivalLabel = calvevelLocation.address.label

        val routeTransportMode: Observable<MultiPathRouteHolder>
        /**
         * For example, a distance of 350 takes the walking branch, while 400 or more goes through
         * the transport-mode lookup.
         */
        if (arrivalLatLng.getDistanceTo(myLatLng) < walkDistanceLimit) {
            // No session id is passed here because no transport lookup ran on this branch.
            routeTransportMode = requestRoute(context, null, myLatLng, arrivalLatLng, departureLabel, arrivalLabel, listOf(walkTransportMode), pedestrianLabel)
        } else {
            // The selected mode's id goes into the transport lookup parameters below.
            val providerMode = MultiPathTransportModesHolder().selectedTransportMode

            routeTransportMode = CalvevelDownloadManager.getMultiPathTransportModes(
                    GetMultiPathTransportsRequest.Params(myLatLng,
                            arrivalLatLng, null,
                            true, providerMode.id,
                            MultiPathOptionUtil.skippedProviders)).flatMap { fetchRoutesForTransports(context, myLatLng, arrivalLatLng, departureLabel, arrivalLabel, it) }
        }
        return routeTransportMode
    }

    private fun fetchRoutesForTransports(context: Context, myLatLng: LatLng, arrivalLatLng: LatLng, departureLabel: String, arrivalLabel: String, transportsStore: MultiPathTransportsStore): ObservableSource<MultiPathRouteHolder> {
        // Only the first mode group is used. With no groups, both values become null and the next
        // line turns that into an error.
        val (providerIds, transportLabel) = transportsStore.multiPathTransports.possibleTransportModeGroups
                .firstOrNull()
                ?.let { it.possibleTransportProviderNames to it.label } ?: (null to null)

        // Missing providers are reported through onError of the returned stream rather than
        // thrown.
        return if (providerIds.isNullOrEmpty() || transportLabel == null) Observable.error(Exception())
        else requestRoute(context, transportsStore.multiPathTransports.queryId, myLatLng, arrivalLatLng, departureLabel, arrivalLabel, providerIds, transportLabel)
    }

    private fun requestRoute(context: Context, multiPathId: String?, from: LatLng, to: LatLng, departureLabel: String, arrivalLabel: String, providerId: List<String>, transportLabel: String): Observable<MultiPathRouteHolder> {
        if (providerId.isEmpty())
            return Observable.error(Exception())

        // Each call requests only the head of the provider list; the remaining ids are kept for
        // retries in resolveRouteFromStore.
        val transportMode = CalvevelMultiPathTransportMode(providerId.first(), true, 0)
        val routeParams = GetMultiPathRequest.Params.Builder(from, to, transportMode)
                .setMultiPathSessionId(multiPathId)
                .setDepartureLabel(departureLabel)
                .setArrivalLabel(arrivalLabel)
                .apply { MultiPathOptionUtil.fillMultiPathParamsBuilder(context, this) }
                .build()
        // The full provider list is forwarded so the resolver can drop the head that just failed.
        return CalvevelDownloadManager.getMultiPathRoute(routeParams).flatMap { resolveRouteFromStore(providerId, context, multiPathId, from, to, departureLabel, arrivalLabel, transportLabel, it) }
    }

    // When no route is found, retries with the remaining providers
    private fun resolveRouteFromStore(providerId: List<String>, context: Context, multiPathId: String?, from: LatLng, to: LatLng, departureLabel: String, arrivalLabel: String, transportLabel: String, routesStore: MultiPathRouteStore): ObservableSource<MultiPathRouteHolder> {
        return if (routesStore.multiPathRouteList.isEmpty()) {
            if (providerId.size > 1)
                // For example, with providers ["a", "b", "c"] and no route for "a", this retries
                // with ["b", "c"], then ["c"]. If "c" also yields nothing, the else branch emits
                // an error. Recursion depth is therefore bounded by the list size.
                requestRoute(context, multiPathId, from, to, departureLabel, arrivalLabel, providerId.subList(1, providerId.size), transportLabel)
            else
                Observable.error(Exception())
        } else {
            // When several routes come back, only the first is kept, labelled with the group or
            // walking label.
            Observable.just(MultiPathRouteHolder(transportLabel, routesStore.multiPathRouteList.first()))
        }
    }
}
