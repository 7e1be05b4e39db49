/*
 * Shows a fixed driver link row. The label and link come from string resources and are combined
 * once at construction. bind() only lets MultiPathBlaBlaCarDriverViewHolderPresenter enable the
 * tap handler and set the bottom divider.
 */
package com.calvevel.app.pages.multipath.viewholder

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R
import com.calvevel.app.pages.multipath.wrapper.MultiPathBlablacarDriverWrapper
import com.calvevel.app.util.CalvevelOnClickListener

class MultiPathBlaBlaCarDriverViewHolder(
    inflater: LayoutInflater,
    parent: ViewGroup,
    val listener: Listener?
) : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_multipath_driver_blablacar, parent, false)),
    MultiPathBlaBlaCarDriverViewHolderView {

    val linkTextView: TextView = itemView.findViewById(R.id.multipath_blablacar_driver_link)

    val bottomDivider: View = itemView.findViewById(R.id.multipath_bottom_divider)

    val presenter = MultiPathBlaBlaCarDriverViewHolderPresenter(this)

    init {
        val context = linkTextView.context
        val label: String = context.getString(R.string.multipath_driver_blablacar_label)
        val link: String = context.getString(R.string.multipath_driver_blablacar_link)
        // Only the link part, after the label and its separating space, is underlined
        val linkStart = label.length + 1
        val builder = SpannableStringBuilder(label)
            .append(" ")
            .append(link)
        // SPAN_EXCLUSIVE_EXCLUSIVE stops text inserted at either edge of the link from taking on
        // the underline.
        builder.setSpan(UnderlineSpan(), linkStart, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        linkTextView.text = builder
    }

    fun bind(wrapper: MultiPathBlablacarDriverWrapper) {
        presenter.onBound(wrapper)
    }

    override fun enableClickListener(enable: Boolean) {
        itemView.setOnClickListener(if (enable) CalvevelOnClickListener { listener?.onBlaBlaCarDriverClicked() } else null)
    }

    override fun displayBottomSeparator(display: Boolean) {
        // INVISIBLE hides the divider but keeps its height, so the row stays the same size whether
        // or not the separator shows.
        bottomDivider.visibility = if (display) View.VISIBLE else View.INVISIBLE
    }

    interface Listener {
        fun onBlaBlaCarDriverClicked()
    }
}
