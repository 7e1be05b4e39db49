/*
 * Wraps an optional transport group holder as a slider item whose item type, and so whose id, is
 * SLIDER_GROUP.
 */
package com.calvevel.app.pages.multipath.wrapper.slider

import com.calvevel.app.routes.MultiPathTransportGroupHolder

data class MultiPathObjectSliderTypeGroupWrapper(val holder: MultiPathTransportGroupHolder?) : MultiPathObjectSliderTypeWrapper() {
    override val itemType: ItemType
        get() = MultiPathObjectSliderTypeWrapper.ItemType.SLIDER_GROUP
}
