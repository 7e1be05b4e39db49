/*
 * Maps an optional route wrapper onto its row. Clicks are always enabled, and the label comes from
 * the wrapper's transport mode group.
 */
package com.calvevel.app.pages.multipath.viewholder

import com.calvevel.app.pages.multipath.wrapper.MultiPathOptionalRouteWrapper

class MultiPathOptionalRouteViewHolderPresenter(private val view: MultiPathOptionalRouteViewHolderView) {
    fun onBind(wrapper: MultiPathOptionalRouteWrapper) {
        with(wrapper.transportGroupHolder.multiPathTransportModeGroup) {
            view.enableClickListener(true, wrapper)
            // The separator flag is inverted: the wrapper says when to hide the divider, while the
            // view takes when to display it.
            view.fillView(this, label, !wrapper.shouldHideBottomSeparator)
        }
    }

}
