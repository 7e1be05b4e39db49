/*
 * Wraps a ClassicAction as a roadbook entry of kind ACTION, with the itinerary data and the
 * selected route attached. At construction it sets departure, arrival and step flags from the
 * action's type. It also holds mutable state for whether transport stations are expanded and
 * whether the stat was sent.
 */
package com.calvevel.app.pages.routedetail.roadbook.wrapper

import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder
import com.calvevel.app.pages.routedetail.roadbook.models.ClassicAction
import com.calvevel.app.pages.routedetail.roadbook.models.SpecialAction
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute

data class RoadBookActionWrapper(
    val action: ClassicAction,
    val itineraryDataHolder: ItineraryFormDataHolder,
    val selectedRoute: CalvevelMultiPathRoute
) : BaseRoadBookWrapper {

    override val itemType = BaseRoadBookWrapper.ItemType.ACTION
    val isDeparture: Boolean
    val isArrival: Boolean
    val isStep: Boolean
    /**
     * This field is declared in the class body, so it is not part of the data class's equals,
     * hashCode or copy.
     */
    var isTransportStationsExpanded = false
    var isStatSent: Boolean = false
        /**
         * The private setter leaves notifyStatSent as the only way to change it. Once set, it
         * stays true.
         */
        private set

    /**
     * At most one flag is true. All three stay false for any action that is not a SpecialAction.
     */
    init {
        if (action is SpecialAction) {
            this.isDeparture = action.actionType == SpecialAction.ActionType.DEPARTURE
            this.isArrival = action.actionType == SpecialAction.ActionType.ARRIVAL
            this.isStep = action.actionType == SpecialAction.ActionType.STEP
        } else {
            this.isDeparture = false
            this.isArrival = false
            this.isStep = false
        }
    }

    fun notifyStatSent() {
        isStatSent = true
    }

    override fun toString(): String {
        // Only the action is shown here, not the holder or the route.
        return "RoadBookActionWrapper{\"action\":\"${action}\"}"
    }
}
