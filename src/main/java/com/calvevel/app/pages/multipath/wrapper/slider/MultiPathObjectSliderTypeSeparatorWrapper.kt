/*
 * A slider item holding no data that marks a separator. It inherits the base hash code, so all
 * separators hash alike.
 */
package com.calvevel.app.pages.multipath.wrapper.slider

class MultiPathObjectSliderTypeSeparatorWrapper : MultiPathObjectSliderTypeWrapper() {
    override val itemType: ItemType
        get() = MultiPathObjectSliderTypeWrapper.ItemType.SLIDER_SEPARATOR
}
