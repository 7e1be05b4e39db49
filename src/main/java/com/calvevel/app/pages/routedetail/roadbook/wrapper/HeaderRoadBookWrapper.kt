/*
 * Roadbook header entry carrying the itinerary form data and the selected route holder.
 */
package com.calvevel.app.pages.routedetail.roadbook.wrapper

import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder

data class HeaderRoadBookWrapper(
        val itineraryDataHolder: ItineraryFormDataHolder,
        val selectedRouteHolder: CalvevelMultiPathRouteHolder
) : BaseRoadBookWrapper {

    override val itemType = BaseRoadBookWrapper.ItemType.HEADER
    /**
     * The fixed string leaves out both holders, unlike the default data-class output.
     */
    override fun toString() = "HeaderRoadBookWrapper"
}
