/*
 * Display contract for a route-error row; the presenter calls either displayTransport or
 * hideTransport, then fillView with a message resource and three separator flags.
 */
package com.calvevel.app.pages.multipath.viewholder

import androidx.annotation.StringRes
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathTransportModeGroup

interface RouteErrorViewHolderView {
    fun displayTransport(label: String, transportModeGroup: MultiPathTransportModeGroup)
    fun hideTransport()
    fun fillView(@StringRes textResId: Int, displayGlobalSeparator: Boolean, displayTopSeparator: Boolean, displayBottomSeparator: Boolean)
}
