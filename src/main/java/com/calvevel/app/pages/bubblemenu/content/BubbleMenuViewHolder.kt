/*
 * A RecyclerView row whose root must be a BubbleMenuViewLayout. At creation it gets 10dp of top
 * and bottom padding with clipping turned off. bind hands the item on to the layout, and getItem
 * reads it back.
 */
package com.calvevel.app.pages.bubblemenu.content

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem
import com.calvevel.calvevel_common_ui.utils.extention.dpToPx

class BubbleMenuViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_categories_menu_bubble, parent, false)) {

    init {
        val bubbleView = itemView as BubbleMenuViewLayout
        // With clipToPadding off, children can draw into the 10dp padding band instead of being
        // cut at its edge.
        bubbleView.clipToPadding = false

        val padding = 10f.dpToPx().toInt()
        itemView.setPadding(0, padding, 0, padding)

    }

    fun getItem() : CategoriesMenuItem? = (itemView as BubbleMenuViewLayout).item

    /**
     * The holder takes night mode before the listener, but the layout's bind expects listener
     * before night mode, so the two are swapped here.
     */
    fun bind(item: CategoriesMenuItem, isNightMode: Boolean, listener: BubbleMenuViewLayout.Listener) = (itemView as BubbleMenuViewLayout).bind(item, listener, isNightMode)
}
