/*
 * Renders a mention-info row through a passive-view split: bind() hands the wrapper to
 * MentionInfoViewHolderPresenter, which calls back into the MentionInfoViewHolderView methods
 * implemented here to set the tap handler, the text and the top divider. The holder does only view
 * lookups and widget changes, and the presenter chooses the values.
 */
package com.calvevel.app.pages.multipath.viewholder

import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R
import com.calvevel.app.pages.multipath.wrapper.MultiPathMentionInfoWrapper
import com.calvevel.app.util.CalvevelOnClickListener

class MentionInfoViewHolder(
    layoutInflater: LayoutInflater,
    parent: ViewGroup,
    private val listener: Listener?
) : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_multipath_mention_info, parent, false)),
    MentionInfoViewHolderView {

    val mentionInfoTextView: TextView = itemView.findViewById(R.id.mention_info_value)
    val topDivider = itemView.findViewById<View>(R.id.multipath_top_divider)
    val presenter = MentionInfoViewHolderPresenter(this)

    fun bind(mentionInfoWrapper: MultiPathMentionInfoWrapper) = presenter.onBound(mentionInfoWrapper)

    /**
     * Passing null clears any handler left by an earlier bind, so a recycled row stops reacting to
     * taps when the new wrapper is not clickable.
     */
    override fun enableClickListener(enable: Boolean) {
        itemView.setOnClickListener(
            if (enable) {
                CalvevelOnClickListener { listener?.onMentionClicked() }
            } else {
                null
            }
        )
    }

    override fun setText(text: String, underline: Boolean) {
        if (underline) {
            val contentString = SpannableString(text)
            // The span runs from 0 to the text's length, so the whole string is underlined. For an
            // empty string the range is empty and nothing shows.
            contentString.setSpan(UnderlineSpan(), 0, contentString.length, 0)
            mentionInfoTextView.text = contentString
        } else {
            mentionInfoTextView.text = text
        }
    }

    override fun displayTopSeparator(displayTopSeparator: Boolean) {
        // GONE also frees the divider's space in the layout, unlike the INVISIBLE used for the
        // driver row's bottom divider.
        topDivider.visibility = if (displayTopSeparator) View.VISIBLE else View.GONE
    }

    interface Listener {
        fun onMentionClicked()
    }
}
