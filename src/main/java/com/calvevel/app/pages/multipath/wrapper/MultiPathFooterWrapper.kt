package com.calvevel.app.pages.multipath.wrapper

/**
 * Green footer row closing the result list.
 */
class MultiPathFooterWrapper : MultiPathObjectWrapper() {

    override val itemType: MultiPathObjectWrapper.ItemType
        get() = MultiPathObjectWrapper.ItemType.FOOTER
}
