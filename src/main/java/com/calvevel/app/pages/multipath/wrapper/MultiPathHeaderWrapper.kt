package com.calvevel.app.pages.multipath.wrapper

/**
 * Transparent first row over the map; the adapter reuses the fragment's header view for it.
 */
class MultiPathHeaderWrapper : MultiPathObjectWrapper() {

    override val itemType: MultiPathObjectWrapper.ItemType
        get() = MultiPathObjectWrapper.ItemType.MAP_OVERLAY
}
