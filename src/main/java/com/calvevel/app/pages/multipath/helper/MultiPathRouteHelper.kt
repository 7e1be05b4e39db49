package com.calvevel.app.pages.multipath.helper

import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute

object MultiPathRouteHelper {

    const val NO_PRICE_LABEL = "--"

    fun getPriceLabel(route: CalvevelMultiPathRoute, mainLabel: Boolean = false): String {
        val routePrice = route.price
        val valueUnitLabel = if (mainLabel) routePrice?.main else routePrice?.total
        // Example: a public transport route priced 0.0 shows "--", while a car route priced 0.0
        // shows its label. A missing label also gives "--".
        return if (valueUnitLabel == null || !canDisplayPriceLabel(route, valueUnitLabel.value)) {
            NO_PRICE_LABEL
        } else {
            valueUnitLabel.label ?: NO_PRICE_LABEL
        }
    }

    /**
     * Return true if price label can be displayed: non 0 price,
     * or a route that is not public transport otherwise
     */
    fun canDisplayPriceLabel(route: CalvevelMultiPathRoute, price: Double) = price != 0.0 ||
            !(route.isPublicTransport || route.isPublicBike || route.isCarPublicTransportMix)
}
