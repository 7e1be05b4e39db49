/*
 * Callback contract for the outcomes of a multi-path request: success with a route store, per-mode
 * or transport failures, completion of all routes, and general errors.
 */
package com.calvevel.app.pages.multipath.requests

import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathTransportMode
import com.calvevel.webservices.resource.store.MultiPathRouteStore

interface GetMultiPathRequestListener {

    fun onRequestSuccess(multiRouteStore: MultiPathRouteStore)

    fun onNoRouteFound(calvevelMultiPathTransportMode: CalvevelMultiPathTransportMode)
    fun onNoTransportError()

    fun onAllRoutesLoaded()

    /**
     * The flag separates failures due to no connection from other request errors.
     */
    fun onRequestError(isNoConnection: Boolean)
}
