package com.calvevel.app.pages.multipath.requests

import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolderInterface
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder
import com.calvevel.app.routes.MultiPathTransportGroupHolder
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute

interface MultiPathRequestManagerInterface {

    /**
     * Prepare MultiPath request and send it through user file.
     * It will:
     *  - Prepare request params with itinerary form data
     *  - Build the request
     *  - Add the it to user file
     *  - Listen to user file changes to receive and propagate response
     *
     * @param listener Listener that will be notified of request start, progress and finish
     */
    fun getMultiPath(listener: GetMultiPathRequestListener)
    /**
     * Takes the itinerary form data and a nullable required transport mode explicitly. The
     * listener plays the same role as in the single-argument overload.
     */
    fun getMultiPath(
        itineraryDataHolder: ItineraryFormDataHolderInterface,
        requiredTransportMode: String?,
        listener: GetMultiPathRequestListener
    )

    /**
     * Prepare a RoadBook Request and send it through user file.
     * It will:
     *  - Prepare request params with route id and multipath session id
     *  - Build the request
     *  - Add the request to user file
     *  - Listen to user file changes to receive and propagate response
     *
     * @param route Route for which we want to get roadbook
     * @param listener Listener that will be notified of request start, progress and finish
     */
    fun requestRoadBook(route: CalvevelMultiPathRoute, listener: RoadBookRequestListener)

    /**
     * Reload MultiPath for current itinerary adding avoided providers according to current request
     * If there was additional params, theses ones will be used to request MultiPath new routes
     *
     * @param listener Listener that will be notified of request start, progress and finish
     */
    fun reloadMultiPath(listener: GetMultiPathRequestListener)

    /**
     * The listener reports the new position through onMyPositionUpdated and completion separately
     * through onRequestEnd.
     */
    fun updateMyPosition(
        itineraryDataHolder: ItineraryFormDataHolderInterface,
        listener: MyPositionRequestListener
    )

    /**
     * Set an interceptor that allows us to override the default [MultiPathParamsHolder]
     */
    fun setMultiPathInterceptor(listener: GetMultiPathRequestInterceptor?)

    /**
     * Cancel current roadbook request
     */
    fun cancelRoadBookRequest()

    /**
     * Cancel current multiPath request
     * Make sure GetMultiPathRequestListener#onRequestCanceled is called
     */
    fun cancelMultiPath()
    fun clear()
    fun onResume()
    fun onPause()
    val isLoadingRoutes: Boolean
    fun areAllRoutesLoaded(): Boolean
    fun clearRoutes()
    /**
     * Nullable because a multipath session id may not exist yet.
     */
    val multiPathSessionId: String?
    val prefTransportMode: String
    fun searchRoute(groupHolder: MultiPathTransportGroupHolder, listener: GetMultiPathRequestListener)
    /**
     * The group may be null here, unlike in searchRoute.
     */
    fun getIndexOfGroup(groupHolder: MultiPathTransportGroupHolder?): Int
    /**
     * Looks up the index from a route holder instead of a group holder.
     */
    fun getIndexOfGroup(routeHolder: CalvevelMultiPathRouteHolder): Int
}
