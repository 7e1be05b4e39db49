/*
 * Roadbook entry of kind PROVIDER holding a summary. Its data-class toString includes that
 * summary.
 */
package com.calvevel.app.pages.routedetail.roadbook.wrapper

import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookSummary

data class ProviderRoadBookWrapper(
        val roadBookSummary: RoadBookSummary
): BaseRoadBookWrapper {
    override val itemType = BaseRoadBookWrapper.ItemType.PROVIDER
}
