package com.calvevel.app.pages.multipath.viewholder

/**
 * Interface to communicate from the presenter to the view in [ReloadRoutesBannerViewHolder].
 */
interface ReloadRoutesBannerViewHolderView {
    /**
     * Display the refresh banner.
     *
     * @param display true if the banner should be visible, false otherwise.
     * @param animate true if the animation should be shown, false otherwise.
     * @param callback executed when the animation has completed.
     */
    fun displayBanner(display: Boolean, animate: Boolean, callback: () -> Unit)

    /**
     * Display the banner with the "pull to refresh" message.
     *
     * @param animate true if the animation should be shown, false otherwise.
     */
    fun fillWithPullToRefresh(animate: Boolean)

    /**
     * Display the banner with the "time-out" message.
     *
     * @param animate true if the animation should be shown, false otherwise.
     */
    fun fillWithTimeOut(animate: Boolean)
}
