/*
 * Binds one route-error row: shows the transport mode of the wrapper's group or hides it, picks
 * one of three no-route messages, and works out the separator flags passed to the view.
 */
package com.calvevel.app.pages.multipath.viewholder

import com.calvevel.app.R
import com.calvevel.app.pages.multipath.wrapper.MultiPathRouteErrorWrapper

class RouteErrorViewHolderPresenter(private val view: RouteErrorViewHolderView) {

    fun onBind(wrapper: MultiPathRouteErrorWrapper) {
        wrapper.group?.let { group ->
            view.displayTransport(group.multiPathTransportModeGroup.label, group.multiPathTransportModeGroup)
        } ?: view.hideTransport()

        // A global error wins over the favorite check; only per-group errors tell favorite and
        // optional modes apart.
        val textId = if (wrapper.isGlobalError) {
            R.string.multipath_no_route_found
        } else {
            if (wrapper.isFavoriteModeGroup) {
                R.string.multipath_no_route_found_for_favorite_transport_mode
            } else {
                R.string.multipath_no_route_found_for_optional_transport_mode
            }
        }
        view.fillView(textId, wrapper.isGlobalError,
                      wrapper.isGlobalError.not() && wrapper.displayTopSeparator,
                      wrapper.shouldHideBottomSeparator.not())
    }
}
