/*
 * Wraps a row view as a RecyclerView holder with no binding logic of its own.
 */
package com.calvevel.app.pages.multipath.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class StaticViewHolder(rootView: View): RecyclerView.ViewHolder(rootView)
