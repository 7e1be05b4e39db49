/*
 * Displays a fixed horizontal rule layout; bind ignores every argument because nothing in the
 * block changes this view, so it never needs filling.
 */
package com.calvevel.app.pages.card.block

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.calvevel.app.R
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.model.block.CalvevelBlock
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

class BlockHorizontalRuleViewHolder(parent: ViewGroup, layoutInflater: LayoutInflater) : BlockViewHolder(layoutInflater, R.layout.block_horizontal_rule, parent) {
    override fun bind(parentFragment: Fragment?, location: CalvevelLocation?, userPosition: LatLng?, rubricId: String?, appId: String?, block: CalvevelBlock?) {

    }
}
