/*
 * Base of the card's block rows. Subclasses inflate their layout through the secondary constructor
 * and override bind, which receives the location, the user's position, the rubric and app ids and
 * the block. The companion's two helpers switch a TextView into the background style and back
 * again.
 */
package com.calvevel.app.pages.card.block

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.model.block.CalvevelBlock
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

/**
 * Row of a place card showing one block. Rows without content (unknown blocks) keep the empty bind.
 */
abstract class BlockViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * attachToRoot is false: the RecyclerView adds the row itself, and parent only supplies the
     * layout params.
     */
    constructor(layoutInflater: LayoutInflater, @LayoutRes layoutRes: Int, parent: ViewGroup) :
        this(layoutInflater.inflate(layoutRes, parent, false))

    open fun bind(parentFragment: Fragment?, location: CalvevelLocation?, userPosition: LatLng?,
                  rubricId: String?, appId: String?, block: CalvevelBlock?) {
    }

    companion object {
        /** The BACKGROUND block style: the text on a light grey panel with a margin inside. */
        fun applyBackgroundStyle(textView: TextView) {
            // The one horizontal padding dimension is used on all four sides.
            val padding = textView.resources.getDimensionPixelOffset(R.dimen.block_horizontal_padding)
            textView.setBackgroundColor(ContextCompat.getColor(textView.context, R.color.cui_grey_6))
            textView.setPadding(padding, padding, padding, padding)
        }

        /**
         * Restores values the caller saved before applying the style; left padding is reused for
         * the right and top for the bottom, e.g. saved 8 and 4 give 8, 4, 8, 4.
         */
        fun revertBackgroundStyle(textView: TextView, background: Drawable?, paddingLeft: Int, paddingTop: Int) {
            textView.background = background
            textView.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop)
        }
    }
}
