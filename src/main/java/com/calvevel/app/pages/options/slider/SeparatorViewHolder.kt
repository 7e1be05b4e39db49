/*
 * Empty row that only inflates the vertical separator layout; it keeps no state and has no bind
 * step.
 */
package com.calvevel.app.pages.options.slider

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R

class SeparatorViewHolder(
    layoutInflater: LayoutInflater,
    parent: ViewGroup
) : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_multipath_options_vertical_separator, parent, false))
