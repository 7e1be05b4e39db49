/*
 * Base roadbook entry pairing a RoadBookAction with an optional datetime string and end icon.
 */
package com.calvevel.app.pages.routedetail.roadbook.models

import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookAction

open class ClassicAction(
    val roadBookAction: RoadBookAction,
    val datetime: String?,
    val previousEndIcon: String? = null
)
