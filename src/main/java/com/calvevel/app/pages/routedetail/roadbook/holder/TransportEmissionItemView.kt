/*
 * Inflates one emission row into this frame and fills it from a route's emission info. The child
 * views are looked up once in init, so bind can be called again on the same view. bind sets the
 * selected state first and derives the grey highlight and the divider from it.
 */
package com.calvevel.app.pages.routedetail.roadbook.holder

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.calvevel.app.R
import com.calvevel.app.common.vector.CalvevelRatingBar
import com.calvevel.app.pages.multipath.helper.MultiPathIconHelper
import com.calvevel.app.pages.routedetail.roadbook.helper.EmissionHelper
import com.calvevel.app.routes.CalvevelMultiPathRouteEmissionInfo
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView

internal class TransportEmissionItemView(context: Context) : FrameLayout(context) {

    private val nameView: TextView
    private val iconView: AutoMappedImageView
    private val valueView: TextView
    private val ratingBar: CalvevelRatingBar
    private val divider: View

    /**
     * With attachToRoot true, this frame becomes the layout's parent, so findViewById on this view
     * finds its children.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.item_roadbook_header_emission_item, this, true).also {
            nameView = findViewById(R.id.roadbook_emission_summary_transport_type_name)
            iconView = findViewById(R.id.roadbook_emission_summary_transport_type_icon)
            valueView = findViewById(R.id.roadbook_emission_summary_transport_emission_value)
            ratingBar = findViewById(R.id.roadbook_emission_summary_transport_emission_rating)
            divider = findViewById(R.id.roadbook_emission_summary_divider)
        }
    }

    fun bind(routeItem: CalvevelMultiPathRouteEmissionInfo, justAfterSelected: Boolean) {
        MultiPathIconHelper.fillIcon(iconView, null, routeItem.groupIcon)
        // The view's own selected state is read back by the background and divider lines below, so
        // it must be set before them.
        isSelected = routeItem.selected
        nameView.text = routeItem.groupLabel
        this.setBackgroundColor(if (isSelected) ContextCompat.getColor(context, R.color.cui_grey_6) else Color.TRANSPARENT)
        // The divider is hidden on the selected row and on the row right after it.
        divider.visibility = if (isSelected || justAfterSelected) INVISIBLE else VISIBLE
        EmissionHelper.fillRatingBar(ratingBar, routeItem.co2Score)
        valueView.text = routeItem.label
    }
}
