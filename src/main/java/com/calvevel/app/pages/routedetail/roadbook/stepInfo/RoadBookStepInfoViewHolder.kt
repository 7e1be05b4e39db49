/*
 * Inflates a single point-of-interest row and fills it in bind with the label, a type-based icon
 * and an alternating background.
 */
package com.calvevel.app.pages.routedetail.roadbook.stepInfo

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookActionPOI

class RoadBookStepInfoViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder(
        inflater.inflate(R.layout.roadbook_action_details_item, parent, false)
) {
    val labelView: TextView = itemView.findViewById(R.id.roadbook_poi_text)
    val iconView: AutoMappedImageView = itemView.findViewById(R.id.roadbook_poi_vector)

    fun bind(actionPOI: RoadBookActionPOI, position: Int) {
        labelView.text = actionPOI.label
        // The icon is picked by looking up the POI type in the generic image mapping.
        iconView.setImageFromMapping(AutoMappedImageView.FILE.generic, actionPOI.type)
        // The colour is set on every bind so a recycled row never keeps its old shade. For
        // example, position 0 is grey and position 1 is white.
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, if (position % 2 == 0) R.color.cui_grey_6_3 else R.color.cui_white))
    }
}
