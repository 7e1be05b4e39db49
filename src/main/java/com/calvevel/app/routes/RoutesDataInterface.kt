package com.calvevel.app.routes

/**
 * Public interface to retrieve data models for routes
 */
interface RoutesDataInterface {
    /**
     * All results are nullable; callers must handle the case with no data.
     */
    val selectedRoute: CalvevelMultiPathRouteHolder?
    val allRouteGroups: List<MultiPathTransportGroupHolder>?
    val recommendedRouteGroups: List<MultiPathTransportGroupHolder>?
}
