package com.calvevel.events.viewer

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.event.storage.EventLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class EventViewHolder(
	inflater: LayoutInflater,
	parent: ViewGroup
) : RecyclerView.ViewHolder(inflater.inflate(R.layout.event_view, parent, false)) {

    private companion object {

        /**
         * The locale is read once, when the class is first used. A later system locale change does
         * not affect the format.
         */
        @SuppressLint("ConstantLocale")
        private val dateFormat = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault())

    }

    private val dateView: TextView = itemView.findViewById(R.id.event_view_date)
    private val messageView: TextView = itemView.findViewById(R.id.event_view_message)

    private fun formatDate(time: Long): String =
        dateFormat.format(Date(time))

    fun bind(eventLog: EventLog, filterString: String) {
        dateView.text = formatDate(eventLog.date)
        val message = eventLog.message
        val spannable = SpannableString(message)
        // The adapter passes a lowercased filter, matched here regardless of case, as the filter
        // does. Only the first occurrence is bolded. An empty filter gives index 0 and a
        // zero-length span, so nothing is bolded.
        val index = message.indexOf(filterString, ignoreCase = true)
        if (index >= 0) {
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                index,
                index + filterString.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        messageView.text = spannable
    }

}
