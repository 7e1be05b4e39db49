/*
 * A list row that shows a route error. bind passes the wrapper to a presenter, and the presenter
 * uses fillView to set the error message and three dividers. It then either shows or hides the
 * transport name and icon through RouteErrorViewHolderView.
 */
package com.calvevel.app.pages.multipath.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R
import com.calvevel.app.pages.multipath.helper.MultiPathIconHelper
import com.calvevel.app.pages.multipath.wrapper.MultiPathRouteErrorWrapper
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathTransportModeGroup

class RouteErrorViewHolder(
    layoutInflater: LayoutInflater,
    parent: ViewGroup
) :
    RecyclerView.ViewHolder(
        layoutInflater.inflate(R.layout.item_multipath_route_error, parent, false)
    ), RouteErrorViewHolderView {

    private val topDivider: View = itemView.findViewById(R.id.multipath_top_divider)
    private val globalTopDivider: View = itemView.findViewById(R.id.multipath_top_divider_global)
    private val errorLabel: TextView = itemView.findViewById(R.id.multipath_error_label)
    private val transportTypeName: TextView = itemView.findViewById(R.id.multipath_error_transport_type_name)
    private val transportTypeIcon: AutoMappedImageView = itemView.findViewById(R.id.multipath_error_transport_type_icon)
    private val bottomDivider = itemView.findViewById<View>(R.id.multipath_bottom_divider)

    /**
     * There is one presenter per holder, reused on every rebind.
     */
    private val presenter = RouteErrorViewHolderPresenter(this)

    fun bind(errorWrapper: MultiPathRouteErrorWrapper) {
        presenter.onBind(errorWrapper)
    }

    override fun fillView(
        @StringRes textResId: Int,
        displayGlobalSeparator: Boolean,
        displayTopSeparator: Boolean,
        displayBottomSeparator: Boolean
    ) {
        // textResId must be a valid string resource id, because setText(Int) looks it up in the
        // resources and throws if it is not found.
        errorLabel.setText(textResId)
        // The global and top dividers use GONE and give up their space when hidden. The bottom
        // divider uses INVISIBLE, so the row keeps its height when that separator is off.
        globalTopDivider.visibility = if (displayGlobalSeparator) { View.VISIBLE } else { View.GONE }
        topDivider.visibility = if (displayTopSeparator) { View.VISIBLE } else { View.GONE }
        bottomDivider.visibility = if (!displayBottomSeparator) { View.INVISIBLE } else { View.VISIBLE }
    }

    /**
     * The name and the icon are hidden together, so neither is ever left showing alone.
     */
    override fun hideTransport() {
        transportTypeName.visibility = View.GONE
        transportTypeIcon.visibility = View.GONE
    }

    override fun displayTransport(
        label: String,
        transportModeGroup: MultiPathTransportModeGroup
    ) {
        transportTypeName.visibility = View.VISIBLE
        transportTypeName.text = label
        transportTypeIcon.visibility = View.VISIBLE
        // The icon is chosen from the transport mode group alone, with null passed as the second
        // argument.
        MultiPathIconHelper.fillIcon(transportTypeIcon, null, transportModeGroup)
    }
}
