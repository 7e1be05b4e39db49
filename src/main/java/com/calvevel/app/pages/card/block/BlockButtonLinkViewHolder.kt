/*
 * Binds a button to a block's link. On tap, BlockLinkViewHolder.callLinkIntentDefault gets the
 * first chance to handle the trimmed URL. Only when it returns false is the URL opened externally,
 * with an affiliation suffix for the booking app, and a click stat is sent if opening succeeds.
 */
package com.calvevel.app.pages.card.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.calvevel.app.R
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.util.CalvevelClickListener
import com.calvevel.utils.intents.IntentUtils
import com.calvevel.webservices.resource.model.block.CalvevelBlock

class BlockButtonLinkViewHolder(parent: ViewGroup, layoutInflater: LayoutInflater) :
    BlockViewHolder(layoutInflater, R.layout.block_link_button, parent) {

    private val linkButton: Button = itemView.findViewById(R.id.block_link_button)

    fun bind(rubricId: String, appId: String?, block: CalvevelBlock?,  isFromFilter:Boolean) {
        // Returns without touching the button when the block or its link is null, so a recycled
        // holder keeps its previous text and listener.
        val link = block?.calvevelBlockLink ?: return

        linkButton.text = link.label
        linkButton.setOnClickListener(object : CalvevelClickListener() {
            override fun performClick(v: View) {
                val context = v.context
                val targetUrl = link.url?.trim() ?: ""
                // Compares the label with the trimmed URL to decide whether the click stat uses
                // block_link_website or block_link_button.
                val isTargetEqualsLabel = link.label == targetUrl
                if (!BlockLinkViewHolder.callLinkIntentDefault(context, appId, targetUrl, rubricId)) {

                    val sendAffiliationUrl = APP_ID_BOOKING == appId
                    // Booking links use the trimmed target URL with a suffix appended:
                    // "&label=calvevel-FDA" when coming from a filter, otherwise "&label=calvevel-FDNA".
                    val url = if (sendAffiliationUrl) targetUrl + "&label=calvevel-FD" + (if(isFromFilter) "A" else "NA")  else targetUrl
                    // The stat is recorded only when the URL opened, and it records the URL with
                    // any suffix.
                    if (IntentUtils.openExternalUrl(itemView.context, url)) {
                        StatsBuilder().setRubric(rubricId)
                            .setAppId(appId)
                            .setTargetUrl(url)
                            .sendClickStat(if(isTargetEqualsLabel) R.id.block_link_website else R.id.block_link_button)
                    }
                }
            }
        })
    }

    companion object {
        const val APP_ID_BOOKING = "booking"
    }
}
