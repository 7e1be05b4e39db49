/*
 * Presenter for the separator cell; binding needs no view updates, so onBind ignores the wrapper.
 */
package com.calvevel.app.pages.multipath.viewholder.slider

import com.calvevel.app.pages.multipath.wrapper.slider.MultiPathObjectSliderTypeSeparatorWrapper

class MultiPathModesSliderSeparatorViewHolderPresenter(private val view: MultiPathModesSliderSeparatorViewHolderView) {
    fun onBind(wrapper: MultiPathObjectSliderTypeSeparatorWrapper) {
        // Nothing to do
    }
}
