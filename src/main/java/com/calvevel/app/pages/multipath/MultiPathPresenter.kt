/*
 * Keeps the multi-mode route search of one itinerary in step with the view. onViewCreated either
 * shows routes already held by routesData or calls requestRoutes, which passes this presenter to
 * the request manager as listener. Each mode's answer comes back through onRequestSuccess or
 * onNoRouteFound, is merged into the recommended groups by the helper and redrawn by
 * displayRoutes. onAllRoutesLoaded then closes the dialog and starts the reload-banner timer. The
 * sort, the user selection and the banner time stamp live in the shared state holder, and the
 * groups and the selected route in routesData, so the getters read them live. Road book requests
 * set pendingRoadBookRoute, which tells their callbacks apart from the route ones.
 */
package com.calvevel.app.pages.multipath

import com.calvevel.app.pages.multipath.delegates.MultiPathListBuilderDelegate
import com.calvevel.app.pages.multipath.delegates.MultiPathPresenterHelper
import com.calvevel.app.pages.multipath.helper.MultipathStatHelper
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder
import com.calvevel.app.pages.multipath.holder.OrderType
import com.calvevel.app.pages.multipath.requests.GetMultiPathRequestInterceptor
import com.calvevel.app.pages.multipath.requests.GetMultiPathRequestListener
import com.calvevel.app.pages.multipath.requests.MultiPathRequestManagerInterface
import com.calvevel.app.pages.multipath.requests.MyPositionRequestListener
import com.calvevel.app.pages.multipath.requests.RoadBookRequestListener
import com.calvevel.app.pages.multipath.wrapper.MultiPathProviderMoreTripsWrapper
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder
import com.calvevel.app.routes.MultiPathTransportGroupHolder
import com.calvevel.app.routes.RoutesDataInterface
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathTransportMode
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBook
import com.calvevel.webservices.resource.store.MultiPathRouteStore

/**
 * Drives the route results page: asks the routes of each transport mode, keeps the groups, the
 * selection and the sort, and hands the rows and the selected route to the view.
 */
class MultiPathPresenter(
    itineraryDataHolder: ItineraryFormDataHolder,
    private val view: MultiPathView,
    private val requestManager: MultiPathRequestManagerInterface,
    private val routesData: RoutesDataInterface,
    private val state: MultiPathStateHolder
) : GetMultiPathRequestListener, GetMultiPathRequestInterceptor, MyPositionRequestListener, RoadBookRequestListener {

    /**
     * Only onItineraryValidated replaces it; every request and every view update reads the current
     * value.
     */
    var itineraryDataHolder: ItineraryFormDataHolder = itineraryDataHolder
        private set

    /**
     * Shares the presenter's state holder and request manager; it builds the list rows and holds
     * the pull and reload-banner flags that are set below.
     */
    private val listBuilder = MultiPathListBuilderDelegate(state, requestManager)
    private val helper = MultiPathPresenterHelper

    /** The route whose road book is being asked. */
    private var pendingRoadBookRoute: CalvevelMultiPathRouteHolder? = null

    /**
     * These getters read on each access: the presenter keeps no copy of the sort, the selection or
     * the banner time stamp.
     */
    val orderType: OrderType
        get() = state.orderType

    val selectedRoute: CalvevelMultiPathRouteHolder?
        get() = routesData.selectedRoute

    val hasUserSelectedRoute: Boolean
        get() = state.hasUserSelectedRoute

    val lastDisplayedReloadBannerTimeStamp: Long
        get() = state.lastDisplayedReloadBannerTimeStamp

    /**
     * The cast does not copy: callers get the very list that routesData holds, or null.
     */
    @Suppress("UNCHECKED_CAST")
    val recommendedRouteGroups: MutableList<MultiPathTransportGroupHolder>?
        get() = routesData.recommendedRouteGroups as MutableList<MultiPathTransportGroupHolder>?

    val allRouteGroups: List<MultiPathTransportGroupHolder>?
        get() = routesData.allRouteGroups

    /**
     * Mode id of the first selected recommended group; null when there are no groups or none is
     * selected. It is sent with the select-route stat.
     */
    private val selectedModeId: String?
        get() = recommendedRouteGroups?.firstOrNull { it.isSelected }?.multiPathTransportModeGroup?.id

    //region LIFE CYCLE

    fun onViewCreated() {
        // Set first, so the request start and end callbacks below reach the view for every request
        // made afterwards; clear() sets it back to null.
        requestManager.setMultiPathInterceptor(this)
        view.updateItinerary(itineraryDataHolder)
        view.initializeRouteOnMap()
        // Any other case, including a restore with no groups in routesData, starts a fresh search.
        when {
            // Back on the page with the routes still in memory: show them, or ask them again
            // with the new options.
            state.restore && routesData.allRouteGroups != null ->
                if (state.itineraryOptionsUpdated) onOptionsChanged(state.transportModeOptionsUpdated) else displayRoutes(false)
            else -> requestRoutes()
        }
    }

    fun onResume() {
        requestManager.onResume()
        // The banner is scheduled only after every mode has answered; scheduleReloadBanner then
        // waits only for what is left of the delay since the last stamp.
        if (requestManager.areAllRoutesLoaded() && !requestManager.isLoadingRoutes) {
            scheduleReloadBanner()
        }
    }

    fun onPause() {
        requestManager.onPause()
    }

    /**
     * Counterpart of onViewCreated: it removes the interceptor set there, then drops the requests
     * and the built rows.
     */
    fun clear() {
        requestManager.setMultiPathInterceptor(null)
        requestManager.clear()
        listBuilder.clear()
    }

    /**
     * Unlike clear(), it keeps the interceptor and redraws an empty list from the no-argument
     * wrapper set.
     */
    fun clearRoutes() {
        requestManager.clearRoutes()
        listBuilder.clearRoutes()
        view.clearRouteFromMap()
        view.displayViews(listBuilder.getMultiPathWrappers())
    }

    //endregion

    //region USER ACTIONS

    fun onRefresh() {
        view.onRoutesReset()
        reloadRoutesWithUpdatedPosition(true)
    }

    /**
     * The pull is taken only while no route is being asked; the reload banner then tells the user
     * that releasing reloads.
     */
    fun onReadyToRefresh(): Boolean {
        if (requestManager.isLoadingRoutes) return false
        // pullToRefreshInProgress stays true until the pull is cancelled or confirmed. The second
        // argument is false here, where showReloadBanner passes true.
        listBuilder.pullToRefreshInProgress = true
        listBuilder.displayReloadBanner(true, false)
        view.refreshReloadBanner()
        return true
    }

    fun onRefreshCancelled(allowed: Boolean) {
        // A false value leaves the pull state as it is; otherwise this undoes what
        // onReadyToRefresh set.
        if (!allowed) return
        listBuilder.pullToRefreshInProgress = false
        listBuilder.displayReloadBanner(false, false)
        view.refreshReloadBanner()
    }

    fun onRefreshConfirmed() {
        // The pull flag is dropped first; onRefresh then hides the banner through
        // reloadRoutesWithUpdatedPosition.
        listBuilder.pullToRefreshInProgress = false
        onRefresh()
    }

    /**
     * The routes take too long: the dialog goes and the rows received so far stay.
     */
    fun onProgressDialogTimeout() {
        view.dismissProgressDialog()
        // false means the polyline is redrawn without animation.
        displayRoutes(false)
    }

    /**
     * Shows the banner that proposes to reload old results. Returns whether it is shown.
     */
    fun showReloadBanner(): Boolean {
        // There is no banner while a request runs or while some mode has not answered, and in that
        // case nothing is scheduled either.
        if (requestManager.isLoadingRoutes || !requestManager.areAllRoutesLoaded()) return false
        // The delay runs on the looper's clock, the results' age on the wall clock: while they are younger than the
        // delay, the banner waits for the rest of it.
        if (System.currentTimeMillis() - state.lastDisplayedReloadBannerTimeStamp < DELAY_BEFORE_DISPLAY_RELOAD_BANNER) {
            // Example with the 300000 ms delay: results stamped 120000 ms ago return false now and
            // get a new try in 180000 ms.
            scheduleReloadBanner()
            return false
        }
        listBuilder.displayReloadBanner(true, true)
        // The stamp moves to now, so the next scheduled banner counts a full delay from this one.
        state.lastDisplayedReloadBannerTimeStamp = System.currentTimeMillis()
        view.refreshReloadBanner()
        return true
    }

    /**
     * Asks the routes again, after updating "my position" when the itinerary uses it.
     */
    fun reloadRoutesWithUpdatedPosition(showProgress: Boolean) {
        if (showProgress) view.showProgressDialog(false)
        listBuilder.displayReloadBanner(false, false)
        // With any position type other than NONE, the position is refreshed first with this
        // presenter as listener; its onRequestEnd then calls reloadRoutes.
        if (itineraryDataHolder.myPositionType != MyPositionType.NONE) {
            requestManager.updateMyPosition(itineraryDataHolder, this)
        } else {
            reloadRoutes()
        }
    }

    fun onOptionsChanged(transportModeOptionsChanged: Boolean) {
        // Both flags are cleared first, so a later restore in onViewCreated does not apply the
        // same change twice.
        state.itineraryOptionsUpdated = false
        state.transportModeOptionsUpdated = false
        // A new favourite mode changes the groups, so the transports are asked again.
        if (transportModeOptionsChanged) {
            // The user's choice is forgotten before the full search; the else branch keeps it and
            // only reloads.
            state.hasUserSelectedRoute = false
            requestRoutes()
        } else {
            view.showProgressDialog(false)
            reloadRoutes()
        }
    }

    fun onItineraryValidated(itineraryDataHolder: ItineraryFormDataHolder) {
        // The new holder replaces the old one before the view and the request read it, and the
        // user's choice is reset as for a transport option change.
        this.itineraryDataHolder = itineraryDataHolder
        state.hasUserSelectedRoute = false
        view.updateItinerary(itineraryDataHolder)
        requestRoutes()
    }

    fun onSliderClick(type: OrderType, itemGroup: MultiPathTransportGroupHolder?) {
        val groups = recommendedRouteGroups
        // Stored first, whatever branch follows.
        state.orderType = type
        if (type == OrderType.GROUP && itemGroup != null) {
            // An optional group that has no route yet is fetched instead of selected, and the
            // fetch counts as a user click.
            if (!itemGroup.hasAtLeastOneRoute && itemGroup.isOptional) {
                onOptionalItemSelected(itemGroup, true)
                return
            }
            helper.selectGroup(groups, itemGroup)
            // The stat is sent only when the group selection leaves a route selected.
            selectedRoute?.let {
                MultipathStatHelper.sendSliderClickItemStat(requestManager.multiPathSessionId, requestManager.getIndexOfGroup(itemGroup), it)
            }
        } else {
            // Any other sort, or GROUP with a null group, drops the group selection.
            helper.clearSelectGroup(groups)
        }
        // The scroll goes back to the top before the rows change, and the polyline is animated.
        view.resetListScroll()
        displayRoutes(true)
    }

    fun onItemOrPolylineSelected(route: CalvevelMultiPathRoute, fromPolyline: Boolean) {
        val groups = recommendedRouteGroups
        // Read before selectRoute changes it, so hasProviderChange can compare the old route with
        // the new one.
        val previous = selectedRoute
        helper.selectRoute(groups, route)
        // Both flags are set for either source, list or map.
        state.hasUserSelectedRoute = true
        state.routeSelected = true
        val selected = selectedRoute
        // From the list, the map follows at once; from the map, the list follows.
        if (helper.hasProviderChange(previous?.calvevelMultiPathRoute, selected, fromPolyline)) {
            view.animateBackgroundMarginForSelection()
        }
        view.displayViews(buildWrappers())
        view.updateMap(selected, false, !fromPolyline, orderType == OrderType.GROUP)
        // true marks a user selection; onAllRoutesLoaded sends false for the automatic one.
        view.sendSelectRouteStat(true, selectedModeId)
    }

    fun onOptionalItemSelected(group: MultiPathTransportGroupHolder, userClick: Boolean) {
        // Forces the GROUP sort and sends the optional-click stat on every call, before knowing
        // whether a request is needed.
        state.orderType = OrderType.GROUP
        MultipathStatHelper.sendSliderOptionalClickItemStat(
            requestManager.multiPathSessionId, requestManager.getIndexOfGroup(group), group.multiPathTransportModeGroup
        )
        if (group.hasAtLeastOneRoute) {
            helper.selectGroup(recommendedRouteGroups, group)
            displayRoutes(true)
        } else {
            view.showProgressDialog(false)
            // The dedicated listener merges the answer with selectProvider true and closes the
            // dialog itself; userClick reaches only its selection stat.
            requestManager.searchRoute(group, OptionalGroupListener(userClick))
        }
    }

    fun onCalendarClicked(moreTripsWrapper: MultiPathProviderMoreTripsWrapper) {
        // The tag is sent even when the route has no train section; the calendar opens only when
        // the helper returns a departure and arrival pair.
        MultipathStatHelper.sendCalendarClickTag(moreTripsWrapper)
        helper.getTrainSectionTrip(moreTripsWrapper.providerRouteHolder.calvevelMultiPathRoute)?.let { (departure, arrival) ->
            view.displayCalendar(departure, arrival, itineraryDataHolder.date)
        }
    }

    fun onBlaBlaCarDriverClicked() {
        view.openBlaBlaCarLink()
    }

    fun onRouteDetailsClicked(routeHolder: CalvevelMultiPathRouteHolder) {
        // Set before the request, so its callbacks find the route. Cancelling the dialog clears it
        // and cancels the request, so a late answer is dropped in onRequestSuccess(RoadBook).
        pendingRoadBookRoute = routeHolder
        view.showProgressDialogWithListener {
            pendingRoadBookRoute = null
            requestManager.cancelRoadBookRequest()
        }
        requestManager.requestRoadBook(routeHolder.calvevelMultiPathRoute, this)
    }

    //endregion

    //region REQUESTS

    private fun requestRoutes() {
        // Starts from an empty builder and map and shows the dialog with true. It then lists rows
        // built with no groups and loading true, before the search goes out with the default
        // transport mode.
        listBuilder.clear()
        view.clearRouteFromMap()
        view.showProgressDialog(true)
        view.displayViews(listBuilder.getMultiPathWrappers(itineraryDataHolder, null, null, null, true))
        requestManager.getMultiPath(itineraryDataHolder, state.defaultTransportMode, this)
    }

    private fun reloadRoutes() {
        // Rows are rebuilt right after the reload starts, with the loading flag as the request
        // manager reports it at that moment.
        requestManager.reloadMultiPath(this)
        displayRoutes(true)
    }

    private fun scheduleReloadBanner() {
        // Time since the last stamp; the rest of the delay is clamped at 0. With the 300000 ms
        // delay, 120000 ms elapsed gives 180000 ms, and 400000 ms elapsed gives 0, so the banner
        // is asked for at once.
        val elapsed = System.currentTimeMillis() - state.lastDisplayedReloadBannerTimeStamp
        view.showReloadBannerDelayed((DELAY_BEFORE_DISPLAY_RELOAD_BANNER - elapsed).coerceAtLeast(0L))
    }

    /**
     * The groups are read once, so the list and its selected group come from the same object.
     */
    private fun buildWrappers() = recommendedRouteGroups.let { groups ->
        listBuilder.getMultiPathWrappers(
            itineraryDataHolder, groups, selectedRoute?.calvevelMultiPathRoute,
            groups?.firstOrNull { it.isSelected }, requestManager.isLoadingRoutes
        )
    }

    private fun displayRoutes(animatePolyline: Boolean) {
        view.displayViews(buildWrappers())
        view.updateMap(selectedRoute, false, animatePolyline, orderType == OrderType.GROUP)
    }

    private fun addRoutes(routeStore: MultiPathRouteStore, selectProvider: Boolean) {
        // The helper may hand back a different store; everything below uses that one.
        val store = helper.overrideRouteStoreForTest(routeStore)
        // Without groups, nothing is merged and nothing is redrawn.
        val groups = recommendedRouteGroups ?: return
        // An empty route list marks that mode's group as failed instead of adding routes.
        if (store.multiPathRouteList.isEmpty()) {
            helper.addRouteError(groups, store.transportMode.code, selectProvider)
        } else {
            helper.addRoutes(groups, store, store.transportMode.code, selectProvider)
        }
        displayRoutes(true)
    }

    override fun onRequestSuccess(multiRouteStore: MultiPathRouteStore) {
        // For the main search selectProvider is false; the optional-group listener passes true.
        addRoutes(multiRouteStore, false)
    }

    override fun onNoRouteFound(calvevelMultiPathTransportMode: CalvevelMultiPathTransportMode) {
        recommendedRouteGroups?.let { helper.addRouteError(it, calvevelMultiPathTransportMode.code, false) }
        // Unlike addRoutes, this redraws even when there are no groups.
        displayRoutes(true)
    }

    override fun onNoTransportError() {
        view.dismissProgressDialog()
        view.displayTransportError()
        view.displayViews(buildWrappers())
    }

    override fun onAllRoutesLoaded() {
        view.dismissProgressDialog()
        recommendedRouteGroups?.let { groups ->
            if (!groups.any { it.isSelected }) helper.forceSelect(groups)
        }
        displayRoutes(true)
        view.sendMultiPathResultStat()
        view.sendSelectRouteStat(false, selectedModeId)
        // The stamp is set to now before scheduling, so with the default delay the banner comes
        // 300000 ms after the results.
        state.lastDisplayedReloadBannerTimeStamp = System.currentTimeMillis()
        scheduleReloadBanner()
    }

    /**
     * Shared by the routes and the road book requests: a pending road book tells which one failed.
     */
    override fun onRequestError(isNoConnection: Boolean) {
        view.dismissProgressDialog()
        // A road book failure returns early, so the route error dialogs and the row rebuild are
        // skipped.
        if (pendingRoadBookRoute != null) {
            pendingRoadBookRoute = null
            view.displayRoadBookError(isNoConnection)
            return
        }
        if (isNoConnection) view.displayConnectionError() else view.displayTransportError()
        view.displayViews(buildWrappers())
    }

    /**
     * This and the next three callbacks pass their arguments to the view unchanged.
     */
    override fun onTransportRequestStart(fullUrl: String) {
        view.onSearchTransportsStarted(fullUrl)
    }

    override fun onTransportRequestEnd(fullUrl: String, status: Int, body: String) {
        view.onTransportRequestEnd(fullUrl, status, body)
    }

    override fun onRouteRequestStart(transportMode: CalvevelMultiPathTransportMode?, fullUrl: String) {
        view.onRouteRequestStart(transportMode, fullUrl)
    }

    override fun onRouteRequestEnd(transportMode: CalvevelMultiPathTransportMode?, fullUrl: String, status: Int, body: String) {
        view.onRouteRequestEnd(transportMode, fullUrl, status, body)
    }

    override fun onMyPositionUpdated() {
        // Only the itinerary is redrawn here; the reload itself waits for onRequestEnd.
        view.updateItinerary(itineraryDataHolder)
    }

    override fun onRequestEnd() {
        reloadRoutes()
    }

    override fun onRequestSuccess(roadbook: RoadBook) {
        // No pending route means the request was cancelled or already answered, and the answer is
        // ignored.
        val routeHolder = pendingRoadBookRoute ?: return
        pendingRoadBookRoute = null
        // The road book is stored on the route and the emission summary is filled before the
        // dialog closes and the page opens.
        routeHolder.calvevelMultiPathRoute.setRoadBook(roadbook)
        helper.fillRoadBookSummaryTransportEmissions(recommendedRouteGroups, routeHolder)
        view.dismissProgressDialog()
        view.displayRoadBook(routeHolder)
    }

    override fun onResponseExpired() {
        // Clears the pending route as an error does, but shows the expired message.
        pendingRoadBookRoute = null
        view.dismissProgressDialog()
        view.displayRoadBookExpired()
    }

    /**
     * Receives the routes of an optional group the user asked for, and selects that group.
     */
    private inner class OptionalGroupListener(private val userClick: Boolean) : GetMultiPathRequestListener {
        override fun onRequestSuccess(multiRouteStore: MultiPathRouteStore) = addRoutes(multiRouteStore, true)

        override fun onNoRouteFound(calvevelMultiPathTransportMode: CalvevelMultiPathTransportMode) {
            recommendedRouteGroups?.let { helper.addRouteError(it, calvevelMultiPathTransportMode.code, true) }
            displayRoutes(true)
        }

        override fun onNoTransportError() = this@MultiPathPresenter.onNoTransportError()

        override fun onAllRoutesLoaded() {
            view.dismissProgressDialog()
            displayRoutes(true)
            view.sendSelectRouteStat(userClick, selectedModeId)
        }

        override fun onRequestError(isNoConnection: Boolean) {
            view.dismissProgressDialog()
            if (isNoConnection) view.displayConnectionError() else view.displayTransportError()
            // After the error, the rows and the map are redrawn without animation.
            displayRoutes(false)
        }
    }

    /**
     * Both values are mutable and static so Java can set them; the default delay is 5 minutes,
     * that is 300000 ms.
     */
    companion object {
        /** Delay before old results propose a reload; a debug toggle shortens it. */
        @JvmStatic
        var DELAY_BEFORE_DISPLAY_RELOAD_BANNER: Long = 5 * 60 * 1000L

        /** Debug toggle: the walk routes answer as if none were found. */
        @JvmStatic
        var sFakePedestrianModeInError: Boolean = false
    }
}
