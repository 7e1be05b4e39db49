/*
 * Wraps two lambdas in a RouteChooserCallback for the sub-header's faster-route prompt.
 */
package com.calvevel.mappygps.utils.extensions

import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.calvevel.mappygps.ui.view.subHeader.RouteChooserCallback
import com.calvevel.mappygps.ui.view.subHeader.SubHeaderView

/**
 * Passes the best route and seconds to the view's own overload; a choice handler left unset does
 * nothing.
 */
fun SubHeaderView.onFasterRouteFound(
    bestRoute: DirectionsRoute,
    seconds: Int,
    onBestRouteChosen: (DirectionsRoute) -> Unit = {},
    onSameRouteChosen: () -> Unit = {}
) = onFasterRouteFound(bestRoute, seconds, object: RouteChooserCallback {
    override fun onBestRouteChosen(bestRoute: DirectionsRoute) { onBestRouteChosen.invoke(bestRoute) }

    override fun onSameRouteChosen() { onSameRouteChosen.invoke() }
})
