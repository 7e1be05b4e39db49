/*
 * Roadbook entry that marks the map overlay and carries no data.
 */
package com.calvevel.app.pages.routedetail.roadbook.wrapper

class MapRoadBookWrapper : BaseRoadBookWrapper {
    override val itemType = BaseRoadBookWrapper.ItemType.MAP_OVERLAY
    override fun toString() = "MapRoadBookWrapper"
}
