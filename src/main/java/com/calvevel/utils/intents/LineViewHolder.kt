/*
 * Inflates one chooser row holding three item slots, tags the row view with this holder, and wraps
 * each slot in an ActivityViewHolder. bind gives slot i the list entry at index i, or null once
 * the list runs out.
 */
package com.calvevel.utils.intents

import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calvevel.app.R

/**
 * Line view holder, to handle the content of a line, with its specified triplee
 */
class LineViewHolder(inflater: LayoutInflater, parent: ViewGroup) {

    companion object {
        const val ITEM_PER_LINES = 3
    }

    val itemView: View

    private val itemHolders: Array<ActivityViewHolder>

    init {
        itemView = inflater.inflate(R.layout.dialog_intent_chooser_line, parent, false).also {
            // Storing the holder as the view's tag lets code that only has the row view get this
            // holder back.
            it.tag = this
        }
        itemHolders = arrayOf(
            ActivityViewHolder(itemView.findViewById(R.id.calvevel_intent_chooser_item_1)),
            ActivityViewHolder(itemView.findViewById(R.id.calvevel_intent_chooser_item_2)),
            ActivityViewHolder(itemView.findViewById(R.id.calvevel_intent_chooser_item_3))
        )
    }

    /**
     * For example, with a two-entry list, slots 1 and 2 get entries 0 and 1 and slot 3 gets null.
     */
    fun bind(packageManager: PackageManager, activityInfoList: List<ResolveInfo>, listener: OnItemClickListener?) {
        itemHolders.forEachIndexed { index, itemHolder ->
            itemHolder.bind(
                packageManager,
                if (index < activityInfoList.size) activityInfoList[index] else null,
                listener
            )
        }
    }
}
