/*
 * Declares the list row whose item type is CALVEVEL_CONFIG_BANNER, the remote-configured banner.
 */
package com.calvevel.app.pages.multipath.wrapper

/**
 * Remote-configured banner row.
 */
class MultiPathCalvevelConfigBannerWrapper : MultiPathObjectWrapper() {

    override val itemType: MultiPathObjectWrapper.ItemType
        get() = MultiPathObjectWrapper.ItemType.CALVEVEL_CONFIG_BANNER
}
