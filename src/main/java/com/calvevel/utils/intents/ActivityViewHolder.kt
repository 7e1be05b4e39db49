/*
 * Binds one chooser cell: it shows an activity's label and icon loaded through the PackageManager,
 * or hides the cell when no activity is given, and it forwards the cell's clicks to the listener
 * with the ResolveInfo.
 */
package com.calvevel.utils.intents

import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.calvevel.app.R

internal class ActivityViewHolder(private val itemView: View) {
    private val icon: ImageView
    private val label: TextView

    init {
        icon = itemView.findViewById(R.id.intent_chooser_item_icon)
        label = itemView.findViewById(R.id.intent_chooser_item_label)
    }

    fun bind(
        packageManager: PackageManager,
        activityInfo: ResolveInfo?,
        listener: OnItemClickListener?
    ) {
        // A null entry collapses the cell with GONE; VISIBLE is set again on the next bind so a
        // reused cell reappears.
        if (activityInfo == null) {
            itemView.visibility = View.GONE
            return
        }
        itemView.visibility = View.VISIBLE
        label.text = activityInfo.loadLabel(packageManager)
        icon.setImageDrawable(activityInfo.loadIcon(packageManager))
        itemView.setOnClickListener { view ->
            dispatchItemClick(
                listener,
                activityInfo,
                view
            )
        }
    }

    companion object {
        /**
         * The clicked view is unused; a null listener makes the click a no-op.
         */
        private fun dispatchItemClick(
            listener: OnItemClickListener?,
            info: ResolveInfo,
            view: View
        ) {
            listener?.onItemClick(info)
        }
    }
}
