/*
 * Decides on each bind whether the banner is rebuilt or configured, and turns ad events into
 * visibility changes: a load shows the banner, a failed request hides it, and a click does
 * nothing.
 */
package com.calvevel.app.pages.multipath.viewholder

import com.calvevel.app.pages.multipath.wrapper.MultiPathBannerWrapper

class MultiPathBannerViewHolderPresenter(private val view: MultiPathBannerViewHolderView) {

    fun onBound(wrapper: MultiPathBannerWrapper) {
        if (wrapper.forceBanner) {
            view.reInitializeBanner()
            wrapper.forceBanner = false
        } else {
            view.configureBanner(
                wrapper.departureLocation,
                wrapper.arrivalLocation,
                wrapper.route,
                wrapper.modeSelect
            )
        }
    }

    fun onAdLoaded() = view.showBanner()
    fun onAdClicked() {}
    fun onAdRequestFailed() = view.hideBanner()
}
