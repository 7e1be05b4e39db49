/*
 * Decides what the slider holder shows for a MultiPathModesSliderWrapper and pushes it through the
 * view interface, which keeps these decisions out of the Android view class.
 */
package com.calvevel.app.pages.multipath.viewholder

import androidx.annotation.VisibleForTesting

import com.calvevel.app.pages.multipath.holder.MultiPathTypeSortHolder
import com.calvevel.app.pages.multipath.wrapper.MultiPathModesSliderWrapper
import com.calvevel.app.pages.multipath.wrapper.slider.MultiPathObjectSliderTypeSortWrapper
import com.calvevel.app.pages.multipath.wrapper.slider.MultiPathObjectSliderTypeWrapper

class MultiPathModesSliderViewHolderPresenter(private val view: MultiPathModesSliderViewHolderView) {

    /**
     * Shows the sub-header only when the selected item is a sort item. Each sub-option is bound,
     * in order, to the row at the same index and is marked selected when it equals
     * selectedSubHolder. A null or non-sort selection hides the sub-header without removing its
     * rows.
     */
    @VisibleForTesting
    fun bindSubItems(wrapper: MultiPathModesSliderWrapper) {
        val selectItem = wrapper.selectItem
        if (selectItem?.itemType == MultiPathObjectSliderTypeWrapper.ItemType.SLIDER_SORT) {
            val sliderWrapper = selectItem as MultiPathObjectSliderTypeSortWrapper
            sliderWrapper.subHolders.forEachIndexed { index: Int, subHolder: MultiPathTypeSortHolder ->
                view.getSubHeaderViewAt(index).bind(subHolder, sliderWrapper.selectedSubHolder == subHolder)
            }
            view.displaySubHeader(true)
        } else {
            view.displaySubHeader(false)
        }
    }

    /**
     * Items are handed over before the selection is applied. The separator above the slider is
     * shown only while the reload banner is displayed.
     */
    fun onBind(wrapper: MultiPathModesSliderWrapper, reloadBannerDisplayed: Boolean) {
        with(view) {
            displayTopSeparator(reloadBannerDisplayed)
            addItems(wrapper.items)
            bindSubItems(wrapper)
            setCurrentItem(wrapper.selectItem, wrapper.selectItemPosition)
        }
    }

}
