/*
 * Operations the optional route presenter calls on its row view: one wires the click, and one
 * fills the icon, label and divider.
 */
package com.calvevel.app.pages.multipath.viewholder

import com.calvevel.app.pages.multipath.wrapper.MultiPathOptionalRouteWrapper
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathTransportModeGroup

interface MultiPathOptionalRouteViewHolderView {
    fun enableClickListener(enable: Boolean, wrapper: MultiPathOptionalRouteWrapper)
    fun fillView(transportModeGroup: MultiPathTransportModeGroup, label: String, displayBottomSeparator: Boolean)
}
