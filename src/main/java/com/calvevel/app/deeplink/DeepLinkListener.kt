/*
 * Declares what the deep link handling needs from its host: the activity and its fragment manager,
 * opening cards, road books, GPS guidance, the multi-path form and internal URLs, centring the
 * map, starting searches, tracking changes, user-account events and showing or cancelling the deep
 * link loading indicator.
 */
package com.calvevel.app.deeplink

import androidx.fragment.app.FragmentManager
import com.calvevel.app.common.CalvevelBaseActivity
import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder
import com.calvevel.app.tmp_gps.CalvevelGPSRouteParamsHolder
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.common.model.LatLng
import com.calvevel.calvevel_navigation_log.RequestDump
import com.calvevel.webservices.resource.json.Suggestion
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.utils.json.route.GPSRouteData

/**
 * Actions available to the deep link handling.
 */
interface DeepLinkListener {
    val context: CalvevelBaseActivity

    fun getSupportFragmentManager(): FragmentManager

    fun onUserAccountValidated()

    fun onUserConnected(isFromDeepLink: Boolean)

    fun showDeepLinkLoading()

    fun cancelDeepLinkLoading()

    fun setTrackingWithoutTrack()

    fun onDisplayPoiByUuidFailure()

    fun openCard(calvevelLocation: CalvevelLocation, suggestion: Suggestion?)

    fun onDisplayTrafficRequested()

    fun addressFavoriteNotFound(type: CalvevelFavoriteType)

    /**
     * listener is nullable, so callers may centre the map without being notified.
     */
    fun applyMapCenter(centerMap: LatLng, zoom: Double, listener: Runnable?)

    fun openUrlInternally(url: String)

    /**
     * Either request dump may be null.
     */
    fun openGps(routeType: String, gpsRouteParamsHolder: CalvevelGPSRouteParamsHolder, gpsRouteData: GPSRouteData, transportRequestDump: RequestDump?, routeRequestDump: RequestDump?)

    fun setTracking()

    fun search(search: String?)

    fun startCategorySearch(appId: String, app: CalvevelCategoryMenu.SearchType?)

    /**
     * Takes a form holder that may be only partly filled, for example with its departure cleared.
     */
    fun openMultiPathFromDeepLink(holder: ItineraryFormDataHolder)

    fun openRoadBook(calvevelMultiPathRoute: CalvevelMultiPathRouteHolder, itineraryDataHolder: ItineraryFormDataHolder)
}
