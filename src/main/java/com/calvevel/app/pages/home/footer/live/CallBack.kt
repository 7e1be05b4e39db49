package com.calvevel.app.pages.home.footer.live

import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute

internal interface CallBack {
    /**
     * The route may be null; type here is an Int, not a CalvevelFavoriteType.
     */
    fun calvevelRoute(calvevelRoute: CalvevelMultiPathRoute?, type: Int, transportModeRequest: TransportModeStoreJson)
}
