/*
 * Declares a callback that receives a route, possibly null, together with the favorite type and
 * transport mode it was requested for.
 */
package com.calvevel.app.pages.home.footer.live

import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute

interface LiveMenuRequestCallBackInject {
    fun calvevelRoute(calvevelRoute: CalvevelMultiPathRoute?, type: CalvevelFavoriteType, transportModeRequest: TransportModeStoreJson)
}
