/*
 * Declares the navigation actions the live menu's host provides: account and personalized
 * preferences, multipath options, itinerary viewing, favorite editing and GPS launch.
 * watchItinerary and launchGPS need a non-null address, current position and location, while the
 * transport mode passed to launchGPS may be null.
 */
package com.calvevel.app.pages.home.footer.live

import com.calvevel.app.pages.home.footer.GenericTabFragmentListener
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute

interface LiveMenuFragmentListener : GenericTabFragmentListener {
    fun openPrepareAccountPreferences()
    fun openPersonalizedPreferences()
    fun openMultiPathOptions()
    fun watchItinerary(type: CalvevelFavoriteType, address: String, myLoc: LatLng, loc: CalvevelLocation)
    fun openEditFavorite(type: CalvevelFavoriteType)
    fun launchGPS(type: CalvevelFavoriteType, address: String, route: CalvevelMultiPathRoute, myLoc: LatLng, loc : CalvevelLocation, mode: TransportModeStoreJson?)
}
