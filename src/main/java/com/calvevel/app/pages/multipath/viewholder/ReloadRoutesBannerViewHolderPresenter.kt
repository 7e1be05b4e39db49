/*
 * Turns the wrapper's flags into view calls. The mode fill animates only when isTimeOutModeUpdated
 * is set, and the slide animates only when isVisibilityUpdated is set. Both flags are cleared on
 * the wrapper once displayBanner reports completion, so later rebinds apply the state without
 * animation.
 */
package com.calvevel.app.pages.multipath.viewholder

import com.calvevel.app.pages.multipath.wrapper.MultiPathReloadRoutesBannerWrapper

/**
 * Presenter for [ReloadRoutesBannerViewHolder].
 */
class ReloadRoutesBannerViewHolderPresenter(private val view: ReloadRoutesBannerViewHolderView) {
    /** View binding. */
    fun onBind(wrapper: MultiPathReloadRoutesBannerWrapper) {
        with(wrapper) {
            val modeChanged = isTimeOutModeUpdated
            if (isTimeOutMode) {
                view.fillWithTimeOut(modeChanged)
            } else {
                view.fillWithPullToRefresh(modeChanged)
            }
            view.displayBanner(isDisplayed, isVisibilityUpdated) {
                isVisibilityUpdated = false
                isTimeOutModeUpdated = false
            }
        }
    }
}
