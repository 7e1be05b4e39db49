/*
 * Single-method callback; implementers supply onBestRouteChosen, while onSameRouteChosen defaults
 * to nothing.
 */
package com.calvevel.mappygps.ui.view.subHeader

import com.mapbox.api.directions.v5.models.DirectionsRoute

fun interface RouteChooserCallback {

    fun onBestRouteChosen(bestRoute: DirectionsRoute)

    fun onSameRouteChosen() {
        // do nothing by default
    }
}
