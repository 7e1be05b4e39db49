/*
 * Roadbook entry that marks the footer and carries no data.
 */
package com.calvevel.app.pages.routedetail.roadbook.wrapper

class FooterRoadBookWrapper : BaseRoadBookWrapper {
    override val itemType = BaseRoadBookWrapper.ItemType.FOOTER
    override fun toString() = "FooterRoadBookWrapper"
}
