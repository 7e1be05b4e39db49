/*
 * Holds the mutable flags of a multi-path screen, with orderType falling back to GROUP.
 */
package com.calvevel.app.pages.multipath

import com.calvevel.app.pages.multipath.holder.OrderType

data class MultiPathStateHolder(
    var itineraryOptionsUpdated: Boolean,
    var hasUserSelectedRoute: Boolean,
    var transportModeOptionsUpdated: Boolean,
    var lastDisplayedReloadBannerTimeStamp: Long,
    private var _orderType: OrderType?,
    val defaultTransportMode: String?)
{
    /**
     * Computed once at construction, so setting orderType later never changes it.
     */
    val restore: Boolean = _orderType != null
    /**
     * Declared outside the constructor, so the data-class equals, hashCode and copy ignore it.
     */
    var routeSelected: Boolean = false

    val hasDefaultTransport: Boolean
        get() = defaultTransportMode != null

    // Falls back to GROUP when no order type was given
    var orderType: OrderType
        get() = _orderType ?: OrderType.GROUP
        set(value)
        {
            _orderType = value
        }
}
