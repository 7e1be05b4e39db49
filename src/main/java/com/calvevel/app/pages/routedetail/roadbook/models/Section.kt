/*
 * Groups ClassicAction entries that share one action type and optional vehicle, keeping them in
 * insertion order, while callers set the duration fields after construction.
 */
package com.calvevel.app.pages.routedetail.roadbook.models

import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookAction
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookVehicleType

class Section(val type: RoadBookAction.ActionType, val vehicle: RoadBookVehicleType?) {

    val actions = ArrayList<ClassicAction>()

    var durationTimeStamp: Int = 0
    var durationLabel: String? = null

    internal fun addAction(action: ClassicAction) {
        actions.add(action)
    }
}
