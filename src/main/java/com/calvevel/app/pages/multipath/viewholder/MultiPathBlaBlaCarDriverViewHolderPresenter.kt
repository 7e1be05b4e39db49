/*
 * Always enables the tap handler, and shows the bottom divider unless the wrapper asks to hide it.
 */
package com.calvevel.app.pages.multipath.viewholder

import com.calvevel.app.pages.multipath.wrapper.MultiPathBlablacarDriverWrapper

class MultiPathBlaBlaCarDriverViewHolderPresenter(private val view: MultiPathBlaBlaCarDriverViewHolderView) {

    fun onBound(wrapper: MultiPathBlablacarDriverWrapper) {
        view.enableClickListener(true)
        view.displayBottomSeparator(!wrapper.shouldHideBottomSeparator)
    }
}
