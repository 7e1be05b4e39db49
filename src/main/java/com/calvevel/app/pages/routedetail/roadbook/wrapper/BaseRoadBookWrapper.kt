/*
 * Common contract for roadbook list entries, each tagged with its kind through itemType.
 */
package com.calvevel.app.pages.routedetail.roadbook.wrapper

interface BaseRoadBookWrapper {
    enum class ItemType {
        MAP_OVERLAY,
        HEADER,
        TITLE,
        ACTION,
        PROVIDER,
        FOOTER
    }

    val itemType: ItemType
}
