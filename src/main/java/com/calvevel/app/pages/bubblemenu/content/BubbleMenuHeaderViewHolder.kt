/*
 * A RecyclerView row whose root must be a BubbleMenuHeaderLayout. The header is disabled once at
 * creation, and each bind only attaches click callbacks.
 */
package com.calvevel.app.pages.bubblemenu.content

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R

class BubbleMenuHeaderViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_categories_menu_bubble_header, parent, false)) {

    init {
        (itemView as BubbleMenuHeaderLayout).disable()
    }

    fun bind(listener: BubbleMenuHeaderLayout.Listener) = (itemView as BubbleMenuHeaderLayout).bind(listener)

}
