/*
 * Shows one optional route row, with a transport icon, its label and a bottom divider, and reports
 * taps through Listener. bind passes the wrapper to MultiPathOptionalRouteViewHolderPresenter. The
 * presenter then calls enableClickListener and fillView back on this holder.
 */
package com.calvevel.app.pages.multipath.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calvevel.app.R
import com.calvevel.app.pages.multipath.helper.MultiPathIconHelper
import com.calvevel.app.pages.multipath.wrapper.MultiPathOptionalRouteWrapper
import com.calvevel.app.util.CalvevelOnClickListener
import com.calvevel.app.util.TextUtil
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathTransportModeGroup

class MultiPathOptionalRouteViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup, private val listener: Listener?) :
    RecyclerView.ViewHolder(
        layoutInflater.inflate(R.layout.item_multipath_optional_route, parent, false)),
    MultiPathOptionalRouteViewHolderView {

    private val icon: AutoMappedImageView = itemView.findViewById(R.id.multipath_route_transport_type_icon)
    private val labelView: TextView = itemView.findViewById(R.id.multipath_route_transport_type_name)
    private val bottomDivider = itemView.findViewById<View>(R.id.multipath_bottom_divider)

    private val presenter = MultiPathOptionalRouteViewHolderPresenter(this)

    fun bind(wrapper: MultiPathOptionalRouteWrapper) {
        presenter.onBind(wrapper)
    }

    override fun enableClickListener(enable: Boolean, wrapper: MultiPathOptionalRouteWrapper) {
        // The click listener captures the wrapper from the latest bind, so a recycled row reports
        // its current route. Passing false removes the listener entirely.
        itemView.setOnClickListener(if (enable) CalvevelOnClickListener { listener?.onOptionalRouteItemClicked(wrapper) } else null)
    }

    override fun fillView(transportModeGroup: MultiPathTransportModeGroup, label: String, displayBottomSeparator: Boolean) {
        MultiPathIconHelper.fillIcon(icon, null, transportModeGroup)
        TextUtil.setText(labelView, label)
        // INVISIBLE rather than GONE keeps the divider's space, so the row height stays the same
        // whether or not the divider is shown.
        bottomDivider.visibility = if (displayBottomSeparator) View.VISIBLE else View.INVISIBLE
    }

    interface Listener {
        fun onOptionalRouteItemClicked(optionalRouteWrapper: MultiPathOptionalRouteWrapper)
    }
}
