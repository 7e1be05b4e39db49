/*
 * Declares the callbacks a home-tabs footer uses to reach its host. These cover opening
 * itineraries and GPS guidance, text or category searches, and account, alerting, favorite and
 * preference screens. They also control a loading spinner and report footer lifecycle and sliding.
 * The footer reads map data and the current orientation back through the same interface.
 */
package com.calvevel.app.pages.home.footer

import com.calvevel.app.common.CalvevelBasePageFragmentListener
import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu
import com.calvevel.app.map.MapData
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder
import com.calvevel.app.pages.poionroute.PoiOnRouteDataHolder
import com.calvevel.app.tmp_gps.CalvevelGPSRouteParamsHolder
import com.calvevel.app.useraccount.AuthViewModel
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.app.util.suggest.SuggestionOrigin
import com.calvevel.webservices.resource.model.dao.CalvevelVde
import com.calvevel.webservices.resource.utils.json.route.GPSRouteData

interface HomeTabsFooterFragmentListener : CalvevelBasePageFragmentListener  {

    fun openMultiPath(holder: ItineraryFormDataHolder)
    
    fun onVDEClicked(calvevelVde: CalvevelVde)

    fun openMultiPathOptionsFromLiveMenu()

    /**
     * mapData and dataHolder are nullable, so implementations must handle a search with neither;
     * origin tells where the query came from.
     */
    fun searchText(mapData: MapData?, search: String, origin: SuggestionOrigin, dataHolder: PoiOnRouteDataHolder?)

    fun searchCategory(searchItem: CalvevelCategoryMenu)

    /**
     * routeType is a plain String, so this interface does not check it, and routeParamHolder may
     * be null while gpsRouteData may not.
     */
    fun openGps(routeType: String, routeParamHolder: CalvevelGPSRouteParamsHolder?, gpsRouteData: GPSRouteData, departureIsMyLocation: Boolean)

    fun getMapData(): MapData



    /**
     * Nullable, unlike getMapData, so callers must handle a missing value here.
     */
    fun getUpdateMapData(): MapData?

    fun onBubbleHeaderFilterClicked(vde: CalvevelVde?)

    fun onBubbleHeaderMicrophoneClicked(vde: CalvevelVde?)


    fun showLoadingSpinner()

    fun dismissLoadingSpinner()

    /**
     * Footer lifecycle callbacks: sliding reports progress as a Float and state changes arrive as
     * an Int code rather than an enum.
     */
    fun onFooterReady()
    fun onFooterDismissed()
    fun onFooterSliding(percent: Float)
    fun onFooterStateChanged(state: Int)


    //Connection
    fun connectAccount(authViewModel: AuthViewModel)

    //IHMPreferences
    /**
     * User opens personalized preferences activity
     */
    fun openPersonalizedPreferences()

    /**
     * The single Boolean is forwarded as given; this interface does not say which screen each
     * value opens.
     */
    fun openMyAlerting(homeToWork : Boolean)

    /**
     * User opens prepare account preferences
     */
    fun openPrepareAccountPreferences()

    fun openEditFavorite(type: CalvevelFavoriteType)

    /**
     * Get current orientation
     */
    fun currentOrientation(): Int
}
