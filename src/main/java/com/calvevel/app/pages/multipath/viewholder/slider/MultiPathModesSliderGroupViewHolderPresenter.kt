/*
 * Chooses what a mode group cell shows: selection first, then icon, then the duration of one route
 * picked by selection state.
 */
package com.calvevel.app.pages.multipath.viewholder.slider

import androidx.annotation.VisibleForTesting
import com.calvevel.app.pages.multipath.wrapper.slider.MultiPathObjectSliderTypeGroupWrapper
import com.calvevel.app.routes.MultiPathTransportGroupHolder
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute

class MultiPathModesSliderGroupViewHolderPresenter(private val view: MultiPathModesSliderGroupViewHolderView) {

    fun onBindItem(item: MultiPathObjectSliderTypeGroupWrapper, isSelected: Boolean) {
        view.setSelected(isSelected)
        view.fillIcon(item.holder)
        bindDuration(item.holder, isSelected)
    }

    @VisibleForTesting
    fun bindDuration(groupHolder: MultiPathTransportGroupHolder?, isSelected: Boolean) {
        // Selected groups use the first route holder; others scan each provider's routes in order
        // for the first with originalPosition 0, e.g. providers [A: 2, 0] and [B: 0] pick A's
        // second route. Null shows the no-duration text.
        val firstRoute = if (isSelected) {
            groupHolder?.firstRouteHolder?.calvevelMultiPathRoute
        } else {
            groupHolder?.providers?.asSequence()?.flatMap { it.routes.asSequence() }
                    ?.firstOrNull { it.originalPosition == 0 }
                    ?.calvevelMultiPathRoute
        }
        view.bindDuration(firstRoute)
    }
}
