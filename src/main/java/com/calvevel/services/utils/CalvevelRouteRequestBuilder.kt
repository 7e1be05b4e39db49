package com.calvevel.services.utils

import com.calvevel.common.model.LatLng
import com.calvevel.services.CalvevelDownloadManager
import com.calvevel.services.RequestListener
import com.calvevel.services.requests.GetMultiPathRequest
import com.calvevel.services.requests.GetMultiPathTransportsRequest
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathTransportMode
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathTransportModeGroup
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathTransportProvider
import com.calvevel.webservices.resource.store.MultiPathRouteStore
import com.calvevel.webservices.resource.store.MultiPathTransportsStore
import io.reactivex.disposables.Disposable
import java.util.Date

/**
 * Collects route parameters, then runs two calls in sequence: a transport-mode lookup, then a
 * route request for the matching provider. At most one transport lookup and one route request per
 * cache key are kept running.
 */
class CalvevelRouteRequestBuilder {

    private var departure: LatLng? = null
    private var arrival: LatLng? = null
    private var step: LatLng? = null
    private var myLocation = false
    private var withTraffic = true
    private var date: Date? = null
    private var transportDisposable: Disposable? = null
    private val routesDisposables = HashMap<String, Disposable>()

    /**
     * Must be called to define the departure of the route
     * @param departure the latlng of the departure
     * @param isMyLocation true if departure is the phone's location
     */
    fun departure(departure: LatLng, isMyLocation: Boolean): CalvevelRouteRequestBuilder {
        this.departure = departure
        this.myLocation = isMyLocation
        return this
    }

    /**
     * Must be called to define the arrival of the route
     * @param arrival the latlng of the arrival
     */
    fun arrival(arrival: LatLng): CalvevelRouteRequestBuilder {
        this.arrival = arrival
        return this
    }

    /**
     * Can be called to define the step of the route
     * @param step the latlng of the step
     */
    fun step(step: LatLng?): CalvevelRouteRequestBuilder {
        this.step = step
        return this
    }

    /**
     * Can be called to define if trafic is taken into account in the route
     * @param withTraffic true to take trafic into account
     */
    fun withTraffic(withTraffic: Boolean): CalvevelRouteRequestBuilder {
        this.withTraffic = withTraffic
        return this
    }

    /**
     * Can be called to define date of the route
     * @param date the Date to the route's date
     */
    fun date(date: Date): CalvevelRouteRequestBuilder {
        this.date = date
        return this
    }

    /**
     * Use this method to send a request a multipath route for the specified mode
     * @param mode The requested mode among <ul><li>[CalvevelRouteRequestBuilder.MODE_CAR]</li><li>[CalvevelRouteRequestBuilder.MODE_BIKE]</li><li>[CalvevelRouteRequestBuilder.MODE_WALK]</li></ul>
     * @param requestListener the callback on success or failure
     */
    fun requestRoute(mode: String, requestListener: RequestListener<List<CalvevelMultiPathRoute>>) {
        startRequest(mode, requestListener)
    }

    /**
     * Use this method to send a request a multipath route for the CAR mode
     * @param requestListener the callback on success or failure
     */
    fun requestCarRoute(requestListener: RequestListener<List<CalvevelMultiPathRoute>>) {
        startRequest(MODE_CAR, requestListener)
    }

    /**
     * Use this method to send a request a multipath route for the BIKE mode
     * @param requestListener the callback on success or failure
     */
    fun requestBikeRoute(requestListener: RequestListener<List<CalvevelMultiPathRoute>>) {
        startRequest(MODE_BIKE, requestListener)
    }

    /**
     * Use this method to send a request a multipath route for the walking mode
     * @param requestListener the callback on success or failure
     */
    fun requestPedestrianRoute(requestListener: RequestListener<List<CalvevelMultiPathRoute>>) {
        startRequest(MODE_WALK, requestListener)
    }

    /**
     * Throws IllegalArgumentException before any network call when departure or arrival is unset,
     * so the listener is not called in that case.
     */
    private fun startRequest(@MODE mode: String, requestListener: RequestListener<List<CalvevelMultiPathRoute>>) {
        if (departure == null) {
            throw IllegalArgumentException("you must define a departure, by using CalvevelRouteRequestBuilder.departure(LatLng) method")
        }

        if (arrival == null) {
            throw IllegalArgumentException("you must define a departure, by using CalvevelRouteRequestBuilder.departure(LatLng) method")
        }
        // Starting a new request disposes the pending transport lookup, so the earlier listener
        // gets no callback.
        transportDisposable?.dispose()
        // The transport lookup is always made with MODE_CAR; the requested mode is only matched
        // afterwards against the returned provider names.
        val params = GetMultiPathTransportsRequest.Params(departure!!, arrival!!, step, myLocation, MODE_CAR)
        transportDisposable = CalvevelDownloadManager.getMultiPathTransportModes(params)
                .subscribe({
                    handleTransports(it, params, mode, requestListener)
                    transportDisposable?.dispose()
                }, {
                    requestListener.onRequestFailure(CalvevelRouteRequestException("Error occurred while getting multipath transport", it))
                    transportDisposable?.dispose()
                })
    }

    /**
     * Uses the first group, in the order returned, that has a provider named exactly like mode;
     * later groups are not searched. If no group matches, the listener gets a
     * CalvevelRouteRequestException describing the trip.
     */
    private fun handleTransports(store: MultiPathTransportsStore, params: GetMultiPathTransportsRequest.Params, @MODE mode: String, requestListener: RequestListener<List<CalvevelMultiPathRoute>>) {
        val possibleGroup = store.multiPathTransports.possibleTransportModeGroups
        var found = false
        for (group in possibleGroup) {
            // Case-sensitive match, so mode must equal one of the MODE_* values as the server
            // spells it.
            val transport = group.possibleTransportProviders.firstOrNull { it.name == mode }
            if (transport != null) {
                requestRouteForProvider(params, store.multiPathTransports.queryId, group, transport, requestListener)
                found = true
                break
            }
        }
        if (!found) {
            val exceptionMessage = with(StringBuilder()) {
                append("There is no route matching the mode \"")
                append(mode)
                append("\" from ")
                append(departure)
                append(" to ")
                append(arrival)
                // The step is optional, so the "going through" part appears only when one was set.
                if (step != null) {
                    append(" going through ")
                    append(step)
                }

                toString()
            }

            requestListener.onRequestFailure(CalvevelRouteRequestException(exceptionMessage))
        }
    }

    /**
     * Reuses the transport lookup's params and passes its queryId as the session id, so both calls
     * describe the same trip. date stays null when date() was never called.
     */
    private fun requestRouteForProvider(params: GetMultiPathTransportsRequest.Params, queryId: String, group: MultiPathTransportModeGroup, transport: MultiPathTransportProvider, requestListener: RequestListener<List<CalvevelMultiPathRoute>>) {
        val type = CalvevelMultiPathTransportMode(transport.name, group.isRecommended, group.index)
        val multiPathParams = GetMultiPathRequest.Params.Builder(params, type)
                .setMultiPathSessionId(queryId)
                .setDate(date)
                .setWithTraffic(withTraffic)
                .build()
        val cacheKey = multiPathParams.cacheKey
        // An identical request still in flight is disposed before its entry is replaced, so only
        // the latest one reaches a listener.
        routesDisposables[cacheKey]?.dispose()
        routesDisposables[cacheKey] = CalvevelDownloadManager.getMultiPathRoute(multiPathParams)
                .subscribe({
                    handleRoutes(it, transport, requestListener)
                    routesDisposables[cacheKey]?.dispose()
                }, {
                    requestListener.onRequestFailure(CalvevelRouteRequestException("Error occurred while getting multipath route", it))
                    routesDisposables[cacheKey]?.dispose()
                })
    }

    /**
     * An empty route list is reported as CalvevelNoRouteFoundException, unlike transport or network
     * errors, which use CalvevelRouteRequestException. Each route is tagged with the provider name.
     */
    private fun handleRoutes(store: MultiPathRouteStore, transport: MultiPathTransportProvider, requestListener: RequestListener<List<CalvevelMultiPathRoute>>) {
        if (store.multiPathRouteList.isNotEmpty()) {
            requestListener.onRequestSuccess(
                store.multiPathRouteList.map {
                    CalvevelMultiPathRoute(transport.name, it)
                }
            )
        } else {
            val exceptionMessage = with(StringBuilder()) {
                append("There is no route matching the mode \"")
                append(transport.name)
                append("\" from ")
                append(departure)
                append(" to ")
                append(arrival)
                if (step != null) {
                    append(" going through ")
                    append(step)
                }

                toString()
            }

            requestListener.onRequestFailure(CalvevelNoRouteFoundException(exceptionMessage))
        }
    }

    /**
     * Marks String parameters meant to hold a MODE_* value; it does not restrict them at compile
     * time.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class MODE

    companion object {
        /**
         * These must equal the provider names returned by the transport lookup, or
         * handleTransports reports that no route matches.
         */
        const val MODE_CAR = "car"
        const val MODE_BIKE = "bike"
        const val MODE_WALK = "walk"
    }
}
