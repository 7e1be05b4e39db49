/*
 * Decides the row's content from the wrapper. The bottom divider shows unless
 * shouldHideBottomSeparator is set, the label shows only when it is non-null and non-empty, and
 * the calendar shows only when isWithCalendar is true.
 */
package com.calvevel.app.pages.multipath.viewholder

import com.calvevel.app.pages.multipath.wrapper.MultiPathProviderMoreTripsWrapper

class ProviderMoreTripsViewHolderPresenter(private val view: ProviderMoreTripsViewHolderView) {

    /** View binding. */
    fun onBind(wrapper: MultiPathProviderMoreTripsWrapper) {
        view.fillView(wrapper, !wrapper.shouldHideBottomSeparator)
        with(wrapper.moreTripsLabel) {
            // An empty string is treated like null, so a visible but blank label never appears.
            if (this.isNullOrEmpty()) {
                view.hideMoreTrip()
            } else {
                view.displayMoreTrip(this)
            }
        }
        if (wrapper.isWithCalendar) {
            view.displayCalendar(wrapper)
        } else {
            view.hideCalendar()
        }
    }
}
