/*
 * Lists the operations the slider presenter performs on its holder, which separates the binding
 * logic from the Android view.
 */
package com.calvevel.app.pages.multipath.viewholder

import com.calvevel.app.pages.multipath.viewholder.slider.MultiPathModesSliderSortSubItemViewHolder
import com.calvevel.app.pages.multipath.wrapper.slider.MultiPathObjectSliderTypeWrapper

interface MultiPathModesSliderViewHolderView {

    fun addItems(item: List<MultiPathObjectSliderTypeWrapper>)

    /**
     * Must return a row for any index counted up from 0, creating rows as needed.
     */
    fun getSubHeaderViewAt(index: Int): MultiPathModesSliderSortSubItemViewHolder

    fun setCurrentItem(item: MultiPathObjectSliderTypeWrapper?, position: Int)

    fun displayHeader(display: Boolean)

    fun displaySubHeader(display: Boolean)

    fun displayTopSeparator(display: Boolean)
}
