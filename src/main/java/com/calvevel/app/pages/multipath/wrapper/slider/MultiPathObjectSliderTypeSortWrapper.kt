/*
 * Holds a sort option, its sub-options and the chosen sub-option, which starts at DURATION and can
 * be changed in place. Its item type is SLIDER_SORT.
 */
package com.calvevel.app.pages.multipath.wrapper.slider

import com.calvevel.app.pages.multipath.holder.MultiPathTypeSortHolder

data class MultiPathObjectSliderTypeSortWrapper(
    val holder: MultiPathTypeSortHolder,
    val subHolders: List<MultiPathTypeSortHolder>,
    var selectedSubHolder: MultiPathTypeSortHolder? = MultiPathTypeSortHolder.DURATION
) : MultiPathObjectSliderTypeWrapper() {
    override val itemType: ItemType
        get() = MultiPathObjectSliderTypeWrapper.ItemType.SLIDER_SORT
}
