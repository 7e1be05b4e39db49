/*
 * Declares what a multi-path screen must provide: drawing and clearing the route on the map,
 * reload banners, progress dialogs, road book and error displays, statistics and displaying result
 * wrappers. Implementers receive request start and end notifications carrying the URL, and the
 * ends also carry the response code and raw body. Route changes arrive through updateMap.
 */
package com.calvevel.app.pages.multipath

import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolderInterface
import com.calvevel.app.pages.multipath.wrapper.MultiPathObjectWrapper
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder
import com.calvevel.app.routes.MultiPathTransportGroupHolder
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathTransportMode
import java.util.Date

interface MultiPathView
{
    fun initializeRouteOnMap()

    fun clearRouteFromMap()

    // Callers that omit the argument pass false for computeMapBottom.
    fun adjustBackgroundOpacity(computeMapBottom: Boolean = false)

    fun onRoutesReset()

    fun showReloadBanner()

    fun showReloadBannerDelayed(delay: Long)

    fun refreshReloadBanner()

    // selectedRoute is nullable, so implementers must handle a call with no route.
    fun updateMap(selectedRoute: CalvevelMultiPathRouteHolder?, itineraryModified: Boolean, animatePolyline: Boolean, alternativeRoute: Boolean)

    fun onSearchTransportsStarted(url: String)

    fun onRouteRequestStart(transportMode: CalvevelMultiPathTransportMode?, url: String)

    fun clearRoutes()

    fun displayRoadBook(routeHolder: CalvevelMultiPathRouteHolder)

    fun displayRoadBookError(noConnection: Boolean)

    fun startProgressDialogTimeout(timeout: Long)

    // transportMode is nullable, as in onRouteRequestStart, and the body arrives as an unparsed
    // string.
    fun onRouteRequestEnd(transportMode: CalvevelMultiPathTransportMode?, url: String, responseCode: Int, body: String)

    fun onTransportRequestEnd(url: String, responseCode: Int, body: String)

    fun sendSelectRouteStat(selectedByUser: Boolean, modeId: String?)

    fun sendMultiPathResultStat()

    fun resetListScroll()

    fun dismissProgressDialog()

    // Returns Any, so callers get an untyped handle to whatever the implementer shows.
    fun showProgressDialog(finishOnCancel: Boolean): Any

    // The listener takes no arguments and returns nothing, and it is the caller's hook for
    // cancellation.
    fun showProgressDialogWithListener(cancelListener: () -> Unit): Any

    fun openBlaBlaCarLink()

    fun updateItinerary(itineraryDataHolder: ItineraryFormDataHolderInterface)

    fun onRefreshRequested()

    fun displayConnectionError()

    fun displayTransportError()

    fun displayRoadBookExpired()

    fun animateBackgroundMarginForSelection()

    fun displayOpaqueBackground()

    fun onErrorItemSelected(errorGroup: MultiPathTransportGroupHolder)

    fun displayViews(wrappers: List<MultiPathObjectWrapper>)

    fun displayCalendar(departure: LatLng, arrival: LatLng, date: Date?)
}
