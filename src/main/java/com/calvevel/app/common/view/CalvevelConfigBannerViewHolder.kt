/*
 * Shows one configured banner in a RecyclerView row, for the fixed id given at construction. bind
 * passes the location and that id to a presenter, which calls back into this holder as its view.
 * The presenter either displays the filled banner in the layout or clears the layout. Clicks on a
 * displayed banner are forwarded to the optional listener.
 */
package com.calvevel.app.common.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R
import com.calvevel.webservices.resource.json.config.CalvevelConfigBanner
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

/**
 * Custom view holder that contains [CalvevelConfigBannerLayout]
 *
 * Should be used for a generic [id]
 */
class CalvevelConfigBannerViewHolder(
    layoutInflater: LayoutInflater,
    parent: ViewGroup,
    val id: String,
    private val listener: Listener?
) : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.calvevel_config_banner_view_holder, parent, false)),
    CalvevelConfigBannerView {

    private val bannerLayout: CalvevelConfigBannerLayout = itemView.findViewById(R.id.calvevel_config_banner)

    private val presenter: CalvevelConfigBannerPresenter = CalvevelConfigBannerPresenter(this)

    fun bind(location: CalvevelLocation?) {
        presenter.bind(location, id)
    }

    override fun displayCalvevelConfigBanner(config: CalvevelConfigBanner) {
        bannerLayout.bind(config, object : CalvevelConfigBannerLayout.Listener {
            override fun onClickCalvevelConfigBanner(config: CalvevelConfigBanner) {
                // The click is dropped when the clicked banner has no url or the listener is null,
                // and a missing action label is passed as an empty title.
                config.url?.let {
                    listener?.onClickCalvevelConfigBanner(it, config.actionLabel ?: "")
                }
            }
        })
    }

    override fun clearCalvevelConfigBanner() {
        bannerLayout.bind()
    }

    interface Listener {
        /**
         * Called when the banner is clicked.
         */
        fun onClickCalvevelConfigBanner(url: String, title: String)
    }
}
