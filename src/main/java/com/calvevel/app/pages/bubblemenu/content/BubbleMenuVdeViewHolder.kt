package com.calvevel.app.pages.bubblemenu.content

import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.util.StatHelper
import com.calvevel.webservices.resource.model.dao.CalvevelVde

class BubbleMenuVdeViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_categories_menu_vde, parent, false)) {

    private val closeButton: ImageView = itemView.findViewById(R.id.vde_close)
    private val bubbleMenu: BubbleMenuViewLayout = itemView.findViewById(R.id.vde_bubble_menu)
    private val labelView: TextView = itemView.findViewById(R.id.vde_label)
    private val actionView: TextView = itemView.findViewById(R.id.vde_action)

    /**
     * Listeners are reset on every bind. With a null calvevelVde the item stays clickable, but a tap
     * does nothing.
     */
    fun bind(calvevelVde: CalvevelVde?, listener: Listener) {
        showVde(calvevelVde)
        // Posted: the listener removes the row, which the list refuses while it binds.
        if (calvevelVde == null || !calvevelVde.isValid())
            itemView.post { listener.onVDEEmptyOrFailed() }
        closeButton.setOnClickListener { listener.onVDEClose() }
        itemView.setOnClickListener {
            if (calvevelVde != null) {
                // The click stat and tracking URL are sent before the listener is told.
                StatsBuilder().setVde(calvevelVde).sendClickStat(R.id.address_vde_button)
                StatHelper.sendStat(itemView.context, calvevelVde.trackingClickUrl)
                listener.onVdeClicked(calvevelVde)
            }
        }
    }

    private fun showVde(vde: CalvevelVde?) {
        // A null or invalid VDE hides the view and returns early, so no display stat
        // is sent.
        if (vde == null || !vde.isValid()) {
            itemView.visibility = View.GONE
            return
        }

        itemView.run {
            // The display tracking URL is sent on every bind of a valid VDE, including rebinds of
            // a recycled holder.
            StatHelper.sendStat(context, vde.trackingDisplayUrl)
            visibility = View.VISIBLE
            labelView.text = vde.paragraph

            // A valid VDE is expected to have a buttonLabel; a null one throws here.
            val string = SpannableString(vde.buttonLabel!!.uppercase())
            // The underline covers the whole upper-cased label, from 0 to its length.
            string.setSpan(UnderlineSpan(), 0, string.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            actionView.text = string

            bubbleMenu.run {
                // The default image is set first, then the URL image is requested.
                loadDefaultImage()
                loadUrlImage(vde.imageUrl)
            }
        }
    }

    // region Listener
    interface Listener : BubbleMenuViewLayout.Listener {
        fun onVDEClose()
        fun onVdeClicked(calvevelVde: CalvevelVde)
        fun onVDEEmptyOrFailed()
    }
    // endregion
}
