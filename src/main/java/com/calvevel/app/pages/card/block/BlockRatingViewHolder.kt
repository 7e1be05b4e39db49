/*
 * Shows a rating block on a CalvevelRatingBar: the rating is always set, and the item count is set
 * only when a maximum is given.
 */
package com.calvevel.app.pages.card.block

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.calvevel.app.R
import com.calvevel.app.common.vector.CalvevelRatingBar
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.model.block.CalvevelBlock
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import kotlin.math.roundToInt

class BlockRatingViewHolder(parent: ViewGroup, layoutInflater: LayoutInflater) : BlockViewHolder(layoutInflater, R.layout.block_rating, parent) {
    private val ratingBar: CalvevelRatingBar = itemView.findViewById(R.id.block_rating_rating_bar)

    override fun bind(parentFragment: Fragment?, location: CalvevelLocation?, userPosition: LatLng?, rubricId: String?, appId: String?, block: CalvevelBlock?) {
        // With a null block or rating nothing is set, so the bar keeps whatever an earlier bind
        // gave it.
        block?.calvevelBlockRating?.let { blockRating ->
            ratingBar.setRating(blockRating.rating)
            val max = blockRating.max
            // -1 means no maximum is given
            if (max.toDouble() != -1.0) {
                // The maximum is rounded to a whole number of items, so a max of 4.6 gives 5
                // items.
                ratingBar.setNbItem(max.toDouble().roundToInt())
            }
        }
    }

}
