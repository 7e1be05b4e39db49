/*
 * Runs the multipath itinerary search. A params holder is built from the itinerary form and stored
 * in the shared data holder. A transport inventory request follows, then one route request per
 * transport mode, and each route store is streamed to a listener. Two disposables and the shared
 * RoutesDataHolder track loading state. getMultiPath with a form must run first, because
 * reloadMultiPath and searchRoute return silently while no params holder is stored. Road book
 * fetches and my-position updates run separately, and a request interceptor, registered between
 * onResume and onPause, relays request start and end events to an optional interceptor listener.
 */
package com.calvevel.app.pages.multipath.requests

import androidx.annotation.VisibleForTesting

import com.calvevel.app.common.search.searchhandler.SearchMyPositionHelper
import com.calvevel.app.pages.multipath.MyPositionType
import com.calvevel.app.pages.multipath.helper.MultipathStatHelper
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolderInterface
import com.calvevel.app.pages.multipath.holder.MultiPathDataHolder
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder
import com.calvevel.app.routes.MultiPathTransportGroupHolder
import com.calvevel.app.routes.RoutesDataHolder
import com.calvevel.services.CalvevelDownloadManager
import com.calvevel.services.RequestInterceptor
import com.calvevel.services.RequestListener
import com.calvevel.services.requests.GetMultiPathRequest
import com.calvevel.services.requests.GetMultiPathTransportsRequest
import com.calvevel.services.requests.RoadBookRequest
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathTransportMode
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBook
import com.calvevel.webservices.resource.store.LocationStore
import com.calvevel.webservices.resource.store.MultiPathRouteStore

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MultipathRequestManager(val dataHolder: MultiPathDataHolder,
                              private val optionUtilAccessor: MultiPathOptionUtilAccessor,
                              private val searchMyPositionAccessor: SearchMyPositionAccessor,
                              private val inventoryStoreJsonAccessor:
                              InventoryStoreJsonAccessor,
                              private val connectivityAccessor: ConnectivityAccessor) :
        MultiPathRequestManagerInterface {

    /**
     * Subscription of a full search or reload; isLoadingRoutes is true only while it is non-null
     * and not yet disposed.
     */
    @VisibleForTesting
    var multiPathDisposable: Disposable? = null
    /**
     * Subscription of a single-group load started by searchRoute, cancelled together with the full
     * search by cancelRequests.
     */
    @VisibleForTesting
    var routeDisposable: Disposable? = null
    /**
     * Optional receiver of request start and end events, read by requestInterceptor on every
     * event; while null, those events are dropped.
     */
    @VisibleForTesting
    var listener: GetMultiPathRequestInterceptor? = null

    override fun clear() {
        cancelRequests()
    }

    /**
     * Defaults to the shared CalvevelDownloadManager object; declared var so it can be
     * substituted.
     */
    @VisibleForTesting
    var downloadManager = CalvevelDownloadManager
    @VisibleForTesting
    var routesDataHolder = RoutesDataHolder

    /**
     * Stops every kind of in-flight work this manager starts, and is used by both clear and
     * clearRoutes.
     */
    @VisibleForTesting
    fun cancelRequests() {
        cancelMultiPath()
        cancelRoute()
        cancelRoadBookRequest()
    }

    /**
     * Falls back to an empty string when no params holder or transport params exist yet.
     */
    override val prefTransportMode: String
        get() = dataHolder.multiPathParamsHolder?.transportParams?.prefTransportMode ?: ""

    override val multiPathSessionId: String?
        get() = dataHolder.multiPathSessionId

    //region ROUTE
    //================================================================================

    override val isLoadingRoutes: Boolean
        get() = multiPathDisposable.let { it != null && !it.isDisposed }

    /**
     * Disposing stops further callbacks for the search, and nulling makes isLoadingRoutes report
     * false.
     */
    override fun cancelMultiPath() {
        multiPathDisposable?.dispose()
        multiPathDisposable = null
    }

    override fun cancelRoadBookRequest() {
        downloadManager.cancelRoadBookRequest()
    }

    /**
     * The stored params holder is replaced even when the build fails. A missing departure or
     * arrival makes the builder, and so the holder, null, and the listener then gets
     * onRequestError(false) instead of a connectivity check. Otherwise the preferred mode is
     * recorded for stats before the search starts.
     */
    override fun getMultiPath(itineraryDataHolder: ItineraryFormDataHolderInterface,
                              requiredTransportMode: String?,
                              listener: GetMultiPathRequestListener) {
        val builder = getMultiPathParamsHolderBuilder(itineraryDataHolder, requiredTransportMode)
        val holder = builder?.build()
        dataHolder.multiPathParamsHolder = holder
        if (holder == null) {
            listener.onRequestError(false)
        } else {
            MultipathStatHelper.forceModeId(holder.transportParams.prefTransportMode!!)
            getMultiPath(listener)
        }
    }

    /**
     * clearRoutes runs first so earlier subscriptions and routes are gone before new results
     * arrive, and the selected options are written into the holder before any request is built
     * from it.
     */
    override fun getMultiPath(listener: GetMultiPathRequestListener) {
        val multiPathParamsHolder = dataHolder.multiPathParamsHolder ?: return
        clearRoutes()

        optionUtilAccessor.fillMultiPathParamsBuilder(multiPathParamsHolder)

        multiPathDisposable = getMultiPathRoute(multiPathParamsHolder)
                .subscribe({ routeStore -> onMultiPathRouteSuccess(routeStore, listener) },
                        { onMultiPathRouteError(listener) },
                        { onGetMultiPathRouteComplete(listener) })
    }

    /**
     * Reuses the transport inventory stored by an earlier getMultiPath instead of fetching it
     * again; without that inventory it reports onNoTransportError and starts nothing.
     */
    override fun reloadMultiPath(listener: GetMultiPathRequestListener) {
        val multiPathParamsHolder = dataHolder.multiPathParamsHolder ?: return
        if (multiPathParamsHolder.multiPathTransportsStore == null) {
            listener.onNoTransportError()
            return
        }
        clearRoutes()
        optionUtilAccessor.fillMultiPathParamsBuilder(multiPathParamsHolder)

        multiPathDisposable = reloadMultiPathRoute(multiPathParamsHolder)
                .subscribe({ routeStore -> onMultiPathRouteSuccess(routeStore, listener) },
                        { onMultiPathRouteError(listener) },
                        { onGetMultiPathRouteComplete(listener) })
    }

    /**
     * Loads routes for one group without clearing routes already loaded. Transport mode indexes
     * continue from the group's offset; for example, firstIndex 3 and loading codes [a, b] give
     * indexes 3 and 4.
     */
    override fun searchRoute(groupHolder: MultiPathTransportGroupHolder, listener: GetMultiPathRequestListener) {
        val multiPathParamsHolder = dataHolder.multiPathParamsHolder ?: return

        val firstIndex = getOriginalFirstIndexOfGroup(groupHolder)

        val transportModes = mutableListOf<CalvevelMultiPathTransportMode>()
        var totalIndex = 0
        groupHolder.loadingCodes.forEach { id ->
            transportModes.add(CalvevelMultiPathTransportMode(id,
                    groupHolder.multiPathTransportModeGroup.isRecommended,
                    firstIndex + totalIndex))
            totalIndex++
        }
        // Marked unloaded until the group request completes or fails; both of those handlers set
        // it back to true.
        routesDataHolder.areAllRoutesLoaded = false
        routeDisposable = getRoute(multiPathParamsHolder, transportModes)
                .subscribe({ routeStore -> onMultiPathRouteSuccess(routeStore, listener) },
                        { onGroupRouteError(listener) },
                        { onGroupRouteComplete(listener) })
    }

    /**
     * A failure is logged and reported with whether the device is offline. A success is split by
     * expiry, so the listener gets either the road book or onResponseExpired.
     */
    override fun requestRoadBook(route: CalvevelMultiPathRoute, listener: RoadBookRequestListener) {
        downloadManager.getRoadBook(RoadBookRequest.Params(route,
                route.getRoadBookLinkUrl(true)!!),
                object : RequestListener<RoadBook> {
                    override fun onRequestFailure(throwable: Throwable) {
                        Logger.e(Logger.getStackTraceString(throwable))
                        listener.onRequestError(connectivityAccessor.isConnected.not())
                    }

                    override fun onRequestSuccess(result: RoadBook) {
                        // takeIf yields null for an expired road book, which sends control to the
                        // elvis branch.
                        result.takeIf { it.isExpired.not() }?.let {
                            listener.onRequestSuccess(it)
                        } ?: listener.onResponseExpired()
                    }
                })
    }

    /**
     * Only the first location found is used; when the position cannot be determined or the search
     * fails, the request simply ends with no update.
     */
    override fun updateMyPosition(itineraryDataHolder: ItineraryFormDataHolderInterface,
                                  listener: MyPositionRequestListener) {
        searchMyPositionAccessor.searchWithMyPosition(object : SearchMyPositionHelper.OnSearchMyPositionListener {

            override fun onMyPositionSuccess(locationStore: LocationStore) {
                this@MultipathRequestManager.onMyPositionSuccess(itineraryDataHolder,
                        locationStore.calvevelLocations.first(), listener)
            }

            override fun displayOnLocationCannotBeDetermined() {
                listener.onRequestEnd()
            }

            override fun onRequestFailure() {
                listener.onRequestEnd()
            }
        })
    }

    //endregion ROUTE

    //region CALLBACKS
    //================================================================================

    override fun onResume() {
        // The interceptor only sees requests while registered, so events from requests made while
        // paused never reach the listener.
        downloadManager.addInterceptor(requestInterceptor)
    }

    override fun onPause() {
        downloadManager.removeInterceptor(requestInterceptor)
    }

    //endregion CALLBACKS


    //region MULTI PATH
    //================================================================================

    @VisibleForTesting
    fun onGetMultiPathRouteComplete(listener: GetMultiPathRequestListener) {
        // Sets the loaded flag, then uses whether any route arrived to choose between
        // onAllRoutesLoaded and onNoTransportError. It finally clears the disposable so
        // isLoadingRoutes turns false.
        routesDataHolder.let {
            it.areAllRoutesLoaded = true
            if (it.hasRoute()) {
                listener.onAllRoutesLoaded()
            } else {
                listener.onNoTransportError()
            }
        }
        cancelMultiPath()
    }

    @VisibleForTesting
    fun onMultiPathRouteError(listener: GetMultiPathRequestListener) {
        // The flag is set even on failure so nothing keeps waiting for routes. The error reports
        // true when the device is offline.
        routesDataHolder.areAllRoutesLoaded = true
        listener.onRequestError(connectivityAccessor.isConnected.not())
        cancelMultiPath()
    }

    /**
     * Called once for each route store emitted. An empty store reports onNoRouteFound for that
     * store's mode alone, while stores for other modes keep arriving.
     */
    @VisibleForTesting
    fun onMultiPathRouteSuccess(result: MultiPathRouteStore,
                                listener: GetMultiPathRequestListener) {
        if (result.multiPathRouteList.isEmpty()) {
            listener.onNoRouteFound(result.transportMode)
        } else {
            listener.onRequestSuccess(result)
        }
    }

    override fun areAllRoutesLoaded(): Boolean = routesDataHolder.areAllRoutesLoaded

    /**
     * Cancels all requests before resetting routes, so no late result can refill the reset holder.
     */
    override fun clearRoutes() {
        cancelRequests()
        routesDataHolder.resetRoutes()
    }

    override fun getIndexOfGroup(routeHolder: CalvevelMultiPathRouteHolder): Int =
            getIndexOfGroup(routeHolder.parentProvider?.parentGroup)

    /**
     * Returns -1 when there are no recommended groups or the group is absent, including a route
     * holder with no parent group, which passes null.
     */
    override fun getIndexOfGroup(groupHolder: MultiPathTransportGroupHolder?): Int
            = routesDataHolder.recommendedRouteGroups?.indexOf(groupHolder) ?: -1

    //endregion MULTI PATH

    //region PRIVATE METHODS
    //================================================================================


    @VisibleForTesting
    fun cancelRoute() {
        routeDisposable?.dispose()
        routeDisposable = null
    }

    /**
     * Mirrors the full-search completion but leaves routeDisposable as it is.
     */
    private fun onGroupRouteComplete(listener: GetMultiPathRequestListener) {
        routesDataHolder.areAllRoutesLoaded = true
        if (routesDataHolder.hasRoute()) {
            listener.onAllRoutesLoaded()
        } else {
            listener.onNoTransportError()
        }
    }

    private fun onGroupRouteError(listener: GetMultiPathRequestListener) {
        routesDataHolder.areAllRoutesLoaded = true
        listener.onRequestError(connectivityAccessor.isConnected.not())
    }

    /**
     * Sums the provider-name counts of recommended groups that come before the target in
     * allRouteGroups order. Example: all groups [A, B, C] with only A and C recommended and A
     * having 2 providers, so C yields 2, because B is skipped. The result is -1 when no
     * recommended list exists or the group is not found, and 0 when allRouteGroups is null.
     */
    @VisibleForTesting
    fun getOriginalFirstIndexOfGroup(group: MultiPathTransportGroupHolder): Int =
            routesDataHolder.allRouteGroups?.let { allRouteGroups ->
                var firstIndex = 0

                val recommendedRouteGroups = routesDataHolder.recommendedRouteGroups
                        ?: return -1

                for (groupHolder in allRouteGroups) {
                    if (groupHolder == group) {
                        return firstIndex
                    } else if (recommendedRouteGroups.contains(groupHolder)) {
                        firstIndex += groupHolder.multiPathTransportModeGroup
                                .possibleTransportProviderNames.size
                    }
                }

                -1
            } ?: 0

    /**
     * Builds one recommended mode per loading code of each non-optional recommended group, with
     * indexes running on across groups; codes [x, y] and [z] get indexes 0, 1 and 2.
     */
    @VisibleForTesting
    fun getTransportModesFromTransportGroups(): List<CalvevelMultiPathTransportMode> {
        var firstIndex = 0
        val transportModes = mutableListOf<CalvevelMultiPathTransportMode>()
        routesDataHolder.recommendedRouteGroups.orEmpty()
                .filter { false == it.isOptional }
                .forEach {
                    it.loadingCodes
                            .forEach {
                                transportModes.add(CalvevelMultiPathTransportMode(it, true, firstIndex))
                                firstIndex++
                            }
                }
        return transportModes
    }

    /**
     * Returns null when the departure or arrival location is missing; the step is optional. The
     * departure counts as my position by identity comparison with MyPositionType.DEPARTURE.
     */
    @VisibleForTesting
    fun getMultiPathParamsHolderBuilder(itineraryDataHolder: ItineraryFormDataHolderInterface,
                                        requiredTransportMode: String?): MultiPathParamsHolder.Builder? {
        val departure = itineraryDataHolder.departureHolder?.calvevelLocation ?: return null
        val arrival = itineraryDataHolder.arrivalHolder?.calvevelLocation ?: return null
        val inventory = inventoryStoreJsonAccessor.multiPathTransportModesHolder
        return MultiPathParamsHolder.with(departure.coordinate, arrival.coordinate)
                .departureIsMyPosition(itineraryDataHolder.myPositionType === MyPositionType.DEPARTURE)
                .step(itineraryDataHolder.stepHolder?.calvevelLocation?.coordinate)
                .date(itineraryDataHolder.date, itineraryDataHolder.isDeparture)
                .addressesLabels(departure.address.label, arrival.address.label)
                .prefTransportMode(optionUtilAccessor.getSelectedModeKey(inventory).id)
                .skippedProviders(optionUtilAccessor.skippedProviders)
                .requiredTransportMode(requiredTransportMode)
    }

    @VisibleForTesting
    fun getMultiPathRoute(holder: MultiPathParamsHolder): Observable<MultiPathRouteStore> {
        // Fetch the transport inventory before requesting routes
        inventoryStoreJsonAccessor.fetch()

        // The transport inventory is fetched first. On the computation thread its result is stored
        // in the holder, routes are initialized, the session id and the forced selection are set,
        // and one transport mode is emitted per entry. Each mode becomes a route request on io,
        // and results are delivered on the main thread with delayed errors, so an error arrives
        // after the stores already emitted.
        return downloadManager.getMultiPathTransportModes(holder.transportParams)
                .observeOn(Schedulers.computation())
                .flatMapIterable { multiPathTransportsStore ->
                    holder.multiPathTransportsStore = multiPathTransportsStore
                    // Must precede getTransportModesFromTransportGroups, which reads the
                    // recommended groups that this call sets up.
                    routesDataHolder.initializeRoutes(multiPathTransportsStore)
                    dataHolder.multiPathSessionId = multiPathTransportsStore.multiPathTransports.queryId
                    routesDataHolder.forceSelectedRoute(holder)
                    getTransportModesFromTransportGroups()
                }
                .observeOn(Schedulers.io())
                .flatMap { downloadManager.getMultiPathRoute(holder.buildGetMultiPathRequestParams(it)) }
                .observeOn(AndroidSchedulers.mainThread(), true)
    }

    /**
     * flatMap runs one route request per mode concurrently, so stores arrive in completion order,
     * not in the order of transportModes.
     */
    @VisibleForTesting
    fun getRoute(holder: MultiPathParamsHolder, transportModes: List<CalvevelMultiPathTransportMode>): Observable<MultiPathRouteStore> =
            Observable
                    .fromIterable(transportModes)
                    .flatMap {
                        downloadManager.getMultiPathRoute(holder.buildGetMultiPathRequestParams(it))
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)

    @VisibleForTesting
    fun reloadMultiPathRoute(holder: MultiPathParamsHolder): Observable<MultiPathRouteStore> {
        // The single holder item only triggers the chain. Modes are computed from the current
        // groups at subscription time, on the computation thread.
        return Observable
                .fromArray<Any>(holder)
                .flatMapIterable { getTransportModesFromTransportGroups() }
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .flatMap { transportMode ->
                    downloadManager.getMultiPathRoute(holder
                            .buildGetMultiPathRequestParams(transportMode))
                }
                .observeOn(AndroidSchedulers.mainThread(), true)
    }

    /**
     * The location is replaced and announced only when it is unequal to the current one, while
     * onRequestEnd is always called, even without a my-position holder.
     */
    @VisibleForTesting
    fun onMyPositionSuccess(itineraryDataHolder: ItineraryFormDataHolderInterface,
                            location: CalvevelLocation,
                            listener: MyPositionRequestListener) {
        // Update location if different from current one
        itineraryDataHolder.myPositionSearchHolder?.let { holder ->
            if (holder.calvevelLocation != location) {
                holder.calvevelLocation = location
                listener.onMyPositionUpdated()
            }
        }
        listener.onRequestEnd()
    }
    //endregion PRIVATE METHODS
    //region OVERRIDE METHODS
    //================================================================================
    override fun setMultiPathInterceptor(listener: GetMultiPathRequestInterceptor?) {
        this.listener = listener
    }
    //endregion OVERRIDE METHODS
    //region INNER CLASSES
    //================================================================================
    @VisibleForTesting
    val requestInterceptor = object : RequestInterceptor {
        // Dispatches on the tag's type: transport inventory requests and route requests are
        // relayed, and any other tag is ignored.
        override fun onRequestStart(tag: Any?, url: String) {
            when (tag) {
                is GetMultiPathTransportsRequest.Params ->
                    listener?.onTransportRequestStart(url)

                is GetMultiPathRequest.Params ->
                    listener?.onRouteRequestStart(tag.transportMode, url)
            }
        }

        // Same dispatch as onRequestStart, adding the response code and body to the relayed event.
        override fun onRequestEnd(tag: Any?, url: String, method: String, responseCode: Int,
                                  body: String) {
            when (tag) {
                is GetMultiPathTransportsRequest.Params ->
                    listener?.onTransportRequestEnd(url, responseCode, body)

                is GetMultiPathRequest.Params ->
                    listener?.onRouteRequestEnd(tag.transportMode, url, responseCode, body)
            }
        }
    }
    //endregion INNER CLASSES
}
