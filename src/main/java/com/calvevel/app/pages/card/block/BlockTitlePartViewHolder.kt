/*
 * Title row of a block card in the part aspect: it inflates block_title and fixes the text style
 * once, in grey_2 at 16sp. Each bind only sets the text.
 */
package com.calvevel.app.pages.card.block

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.calvevel.app.R
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.model.block.CalvevelBlock
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

/** Title block of the part aspect. */
class BlockTitlePartViewHolder(parent: ViewGroup, layoutInflater: LayoutInflater) :
    BlockViewHolder(layoutInflater, R.layout.block_title, parent) {

    private val titleView: TextView = itemView.findViewById(R.id.block_title)

    /**
     * Style is set once per holder; bind only changes the text.
     */
    init {
        titleView.setTextColor(ContextCompat.getColor(titleView.context, R.color.cui_grey_2))
        titleView.textSize = 16f
    }

    override fun bind(parentFragment: Fragment?, location: CalvevelLocation?, userPosition: LatLng?,
                      rubricId: String?, appId: String?, block: CalvevelBlock?) {
        // A null block or missing title clears the text, so a reused row never keeps the previous
        // card's title.
        titleView.text = block?.calvevelBlockTitle?.title
    }
}
