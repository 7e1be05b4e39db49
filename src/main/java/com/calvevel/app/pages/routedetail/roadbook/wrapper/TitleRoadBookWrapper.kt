/*
 * Roadbook entry of kind TITLE that wraps one section.
 */
package com.calvevel.app.pages.routedetail.roadbook.wrapper

import com.calvevel.app.pages.routedetail.roadbook.models.Section

data class TitleRoadBookWrapper(
        val section: Section
) : BaseRoadBookWrapper {

    override val itemType = BaseRoadBookWrapper.ItemType.TITLE
}
