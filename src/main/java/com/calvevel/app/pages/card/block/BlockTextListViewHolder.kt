/*
 * Builds a vertical stack of text rows, with one freshly created BlockTextViewHolder for each
 * entry of the block's text list, each given the block's style type. It skips the rebuild when the
 * same block object is bound again, using the container's tag to record it.
 */
package com.calvevel.app.pages.card.block

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.calvevel.app.R
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.model.block.CalvevelBlock
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

class BlockTextListViewHolder(parent: ViewGroup, inflater: LayoutInflater)
    : BlockViewHolder(inflater, R.layout.block_text_list, parent) {

    /**
     * Serves only as the inflation parent for the child holders; their views are added to
     * listContainer, not to it.
     */
    val parentView: ViewGroup = parent
    val listContainer: LinearLayout = itemView.findViewById(R.id.block_text_list)
    val inflater = inflater

    override fun bind(parentFragment: Fragment?, location: CalvevelLocation?, userPosition: LatLng?,
                      rubricId: String?, appId: String?, block: CalvevelBlock?) {
        if (listContainer.tag === block) {
            return // block already bound
        }
        listContainer.tag = block

        listContainer.removeAllViews()
        // A null block or a null text list leaves the container empty.
        if (block != null) {
            val textList = block.calvevelBlockTextList
            if (textList != null) {
                for (text in textList) {
                    val textViewHolder = BlockTextViewHolder(parentView, inflater)
                    textViewHolder.bind(text, block.styleType)
                    listContainer.addView(textViewHolder.itemView)
                }
            }
        }
    }
}
