/*
 * Renders a price list as sections, each with a title followed by one row per item showing a
 * description and a value. The root item view itself is the list container, and bind stores the
 * bound block in its tag so rebinding the same instance does nothing. Otherwise all sections are
 * removed and rebuilt from the block's price list.
 */
package com.calvevel.app.pages.card.block

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.calvevel.app.R
import com.calvevel.app.util.TextUtil
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.model.block.CalvevelBlock
import com.calvevel.webservices.resource.model.block.CalvevelBlockPrice
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

class BlockPriceListViewHolder constructor(parent: ViewGroup, layoutInflater: LayoutInflater) : BlockViewHolder(layoutInflater, R.layout.block_price_list, parent) {
    private val priceListLayout: LinearLayout

    init {
        // The root of block_price_list must be a LinearLayout, or this cast throws when the holder
        // is created.
        priceListLayout = itemView as LinearLayout
    }

    public override fun bind(parentFragment: Fragment?, location: CalvevelLocation?, userPosition: LatLng?, rubricId: String?, appId: String?, block: CalvevelBlock?) {
        // Identity check: an equal but distinct block instance still triggers a full rebuild.
        if (priceListLayout.tag === block) {
            return
        }
        priceListLayout.tag = block
        priceListLayout.removeAllViews()
        val inflater = LayoutInflater.from(priceListLayout.context)
        if (block != null && block.calvevelBlockPriceList != null) {
            for (section in block.calvevelBlockPriceList!!) {
                val sectionView = inflater.inflate(R.layout.block_price_list_section, priceListLayout, false) as LinearLayout
                TextUtil.setText(sectionView.findViewById<TextView>(R.id.block_price_list_section_title), section.title)
                fillPriceItems(inflater, sectionView, section)
                priceListLayout.addView(sectionView)
            }
        }
    }

    companion object {
        private fun fillPriceItems(inflater: LayoutInflater, sectionView: LinearLayout, section: CalvevelBlockPrice) {
            // Each item is destructured by position, so its first component is shown as the
            // description and its second as the value.
            for ((description, value) in section.items) {
                // The section is passed as the parent only to get layout params; addView attaches
                // the row.
                val itemView = inflater.inflate(R.layout.block_price_list_item, sectionView, false) as ViewGroup
                val descriptionView = itemView.findViewById<TextView>(R.id.block_price_list_item_description)
                descriptionView.text = description
                val priceView = itemView.findViewById<TextView>(R.id.block_price_list_item_value)
                priceView.text = value
                sectionView.addView(itemView)
            }
        }
    }
}
