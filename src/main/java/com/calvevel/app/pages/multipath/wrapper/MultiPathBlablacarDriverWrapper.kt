package com.calvevel.app.pages.multipath.wrapper

/**
 * Carpool driver offer row, shown under car routes.
 */
class MultiPathBlablacarDriverWrapper : MultiPathObjectWrapper() {

    override val itemType: MultiPathObjectWrapper.ItemType
        get() = MultiPathObjectWrapper.ItemType.BLABLACAR_DRIVER
}
