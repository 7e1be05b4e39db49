/*
 * List item for an optional route, identified by its transport group holder. It keeps its
 * display-stat flag on that holder rather than in the wrapper.
 */
package com.calvevel.app.pages.multipath.wrapper

import com.calvevel.app.routes.MultiPathTransportGroupHolder

data class MultiPathOptionalRouteWrapper(val transportGroupHolder: MultiPathTransportGroupHolder) : MultiPathObjectWrapper() {

    override val itemType: ItemType get() = ItemType.OPTIONAL_ROUTE

    /**
     * Combines the OPTIONAL_ROUTE ordinal with the holder's hash, so wrappers around equal holders
     * get equal ids.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + transportGroupHolder.hashCode()

        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MultiPathOptionalRouteWrapper) return false

        if (transportGroupHolder != other.transportGroupHolder) return false

        return true
    }

    override fun toString(): String {
        return "MultiPathOptionalRouteWrapper(transportGroupHolder=$transportGroupHolder)"
    }

    /**
     * Wrappers sharing a holder share one flag, so notifyDisplayStatSent on one is seen by the
     * others and by the holder itself.
     */
    override var isDisplayStatSent: Boolean
        get() = transportGroupHolder.isDisplayStatSent
        internal set(value) {
            transportGroupHolder.isDisplayStatSent = value
        }
}
