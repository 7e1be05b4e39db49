package com.calvevel.webservices.resource.model.dao.roadbook

import com.fasterxml.jackson.databind.util.StdConverter

/**
 * Reads an action's "action_type" by its name, in any case; an unknown or missing one is DEFAULT.
 */
class ActionTypeDeserializer : StdConverter<String?, RoadBookAction.ActionType>() {

    override fun convert(value: String?): RoadBookAction.ActionType =
        RoadBookAction.ActionType.values().firstOrNull { it.name.equals(value, ignoreCase = true) } ?: RoadBookAction.ActionType.DEFAULT
}
