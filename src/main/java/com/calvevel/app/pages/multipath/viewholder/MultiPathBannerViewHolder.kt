/*
 * Shows an ad banner row whose content is set through MultiPathBannerViewHolderPresenter. bind()
 * posts a deferred rebind to the banner view. On that rebind the presenter either configures the
 * ad for the wrapper's route or rebuilds the whole banner layout. Ad load and failure events then
 * switch the banner's visibility. The last posted rebind is kept in pendingRunnable, so a later
 * bind can cancel it and a rebuild can replay it.
 */
package com.calvevel.app.pages.multipath.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R
import com.calvevel.app.common.ad.AdBannerView
import com.calvevel.app.pages.multipath.wrapper.MultiPathBannerWrapper
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute

class MultiPathBannerViewHolder(
    layoutInflater: LayoutInflater,
    parent: ViewGroup,
    private val listener: Listener?
) : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_multipath_banner, parent, false)),
    MultiPathBannerViewHolderView {

    var adBannerView: AdBannerView = itemView.findViewById(R.id.multipath_banner_ad)
    /**
     * Holds the most recently posted rebind. It stays set after it runs, so reInitializeBanner can
     * post it again.
     */
    private var pendingRunnable: Runnable? = null

    val presenter: MultiPathBannerViewHolderPresenter = MultiPathBannerViewHolderPresenter(this)

    init {
        adBannerView.setOnAdBannerEvent(object : AdBannerView.AdBannerEventListener {
            override fun onAdClicked() {
                presenter.onAdClicked()
            }

            override fun onAdLoaded() {
                presenter.onAdLoaded()
            }

            override fun onAdRequestFailed() {
                presenter.onAdRequestFailed()
            }
        })
    }

    fun bind(bannerWrapper: MultiPathBannerWrapper) {
        // Cancels a rebind still queued for an earlier wrapper, so a recycled holder does not
        // apply stale data. With a still-loading wrapper nothing new is posted, and the row keeps
        // its current banner.
        adBannerView.removeCallbacks(pendingRunnable)
        if (bannerWrapper.isStillLoading) return

        val specificRunnable = Runnable { rebindBanner(bannerWrapper) }
        pendingRunnable = specificRunnable
        adBannerView.post(specificRunnable)
    }

    private fun rebindBanner(bannerWrapper: MultiPathBannerWrapper) {
        presenter.onBound(bannerWrapper)
    }

    override fun configureBanner(
        departureLocation: CalvevelLocation?,
        arrivalLocation: CalvevelLocation?,
        route: CalvevelMultiPathRoute?,
        modeSelect: String?
    ) = adBannerView.loadBannerMultiPath(
        departureLocation,
        arrivalLocation,
        route,
        modeSelect
    )

    override fun hideBanner() {
        adBannerView.post { hideAdBanner() }
    }

    override fun showBanner() {
        adBannerView.post { showAdBanner() }
    }

    override fun reInitializeBanner() {
        val itemHolder = itemView as FrameLayout
        itemHolder.removeAllViews()
        itemHolder.removeAllViewsInLayout()
        itemHolder.addView(View.inflate(itemHolder.context, R.layout.layout_banner, null))

        adBannerView = itemHolder.findViewById(R.id.multipath_banner_ad)
        adBannerView.setOnAdBannerEvent(object : AdBannerView.AdBannerEventListener {
            override fun onAdClicked() {
                presenter.onAdClicked()
            }

            override fun onAdLoaded() {
                presenter.onAdLoaded()
            }

            override fun onAdRequestFailed() {
                presenter.onAdRequestFailed()
            }
        })

        itemHolder.invalidate()
        adBannerView.tag = null
        // Replays the last bind on the new banner view. The presenter sets forceBanner to false
        // right after this method returns, and the posted runnable runs later. So the replay takes
        // the configureBanner path and does not rebuild again.
        adBannerView.post(pendingRunnable)
    }

    private fun hideAdBanner() {
        adBannerView.visibility = View.GONE
    }

    private fun showAdBanner() {
        adBannerView.visibility = View.VISIBLE
        adBannerView.requestLayout()
    }

    interface Listener
}
