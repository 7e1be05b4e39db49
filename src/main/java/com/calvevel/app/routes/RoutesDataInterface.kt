package com.calvevel.app.routes

/**
 * Public interface to retrieve data models for routes
 */
interface RoutesDataInterface {
    /**
     * All results are nullable; callers must handle the case with no data.
     */
    fun getSelectedRoute(): CalvevelMultiPathRouteHolder?
    fun getAllRouteGroups(): List<MultiPathTransportGroupHolder>?
    fun getRecommendedRouteGroups(): List<MultiPathTransportGroupHolder>?
}
