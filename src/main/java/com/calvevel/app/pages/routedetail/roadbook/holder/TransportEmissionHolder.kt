/*
 * Bundles a route's emission info with a flag telling whether the previous entry was selected.
 */
package com.calvevel.app.pages.routedetail.roadbook.holder

import com.calvevel.app.routes.CalvevelMultiPathRouteEmissionInfo

data class TransportEmissionHolder(
        val routeEmissionInfo: CalvevelMultiPathRouteEmissionInfo,
        val previousSelected: Boolean
)
