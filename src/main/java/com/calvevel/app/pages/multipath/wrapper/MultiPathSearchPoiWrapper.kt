package com.calvevel.app.pages.multipath.wrapper

/**
 * Row that searches places around the route.
 */
class MultiPathSearchPoiWrapper : MultiPathObjectWrapper() {

    override val itemType: MultiPathObjectWrapper.ItemType
        get() = MultiPathObjectWrapper.ItemType.SEARCH_POI
}
