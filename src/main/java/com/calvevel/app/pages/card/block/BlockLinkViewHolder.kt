/*
 * Renders a link block as an underlined label and handles taps on it. bind returns early without
 * touching the view when the block has no link part, rubricId is null or the label is null, so a
 * recycled view keeps its previous text, padding and listener in those cases. On a tap,
 * callLinkIntentDefault runs first and dials a label that matches a phone pattern or opens a mail
 * composer for one that matches an email pattern. Only when it returns false is a click stat
 * chosen from the context type or app id and the block's url opened externally.
 */
package com.calvevel.app.pages.card.block

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.calvevel.app.R
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.util.CalvevelClickListener
import com.calvevel.common.model.LatLng
import com.calvevel.utils.intents.IntentUtils
import com.calvevel.webservices.resource.model.block.CalvevelBlock
import com.calvevel.webservices.resource.model.block.CalvevelBlockLink
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

class BlockLinkViewHolder constructor(parent: ViewGroup, layoutInflater: LayoutInflater) : BlockViewHolder(layoutInflater, R.layout.block_link_text_view, parent) {
    private val linkTextView: TextView
    /**
     * Read once at construction and applied only when the link's aspect is TITLE.
     */
    private val titlePaddingTop: Int

    init {
        linkTextView = itemView.findViewById(R.id.block_link_text_view)
        titlePaddingTop = itemView.resources.getDimensionPixelOffset(R.dimen.block_title_link_padding_top)
    }

    public override fun bind(parentFragment: Fragment?, location: CalvevelLocation?, userPosition: LatLng?, rubricId: String?, appId: String?, block: CalvevelBlock?) {
        val blockLink = block?.calvevelBlockLink ?: return

        if (rubricId == null) {
            return
        }

        val contextType = block.contextType

        val label = blockLink.label ?: return
        val spannableText = SpannableString(label)
        // The underline spans the whole label, from 0 to its length; EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either edge from being underlined.
        spannableText.setSpan(UnderlineSpan(), 0, spannableText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        linkTextView.text = spannableText

        // Reset to 0 on every bind so a recycled view does not keep title padding for other
        // aspects; left, right and bottom padding stay as they are.
        var paddingTop = 0
        when (blockLink.aspect) {
            CalvevelBlockLink.ASPECT.TITLE -> paddingTop = titlePaddingTop
            else -> {
            }
        }
        linkTextView.setPadding(linkTextView.paddingLeft, paddingTop, linkTextView.paddingRight, linkTextView.paddingBottom)

        linkTextView.setOnClickListener(object : CalvevelClickListener() {
            public override fun performClick(v: View) {
                val context = v.context
                // The label, not the url, is tested as a phone number or email; on a match that
                // method sends its own stat and the url is never opened.
                if (callLinkIntentDefault(context, appId, label, rubricId)) {
                    return
                }

                // Stat ids are checked in order: the rating context first, then the contacts app
                // id, and otherwise the id of the clicked view.
                if (contextType == CalvevelBlock.CONTEXT_TYPE.RATING) {
                    StatsBuilder().setRubric(rubricId).setAppId(appId).sendClickStat(R.id.block_link_rating)
                } else if (CONTACTS_APP_ID == appId) {
                    StatsBuilder().setRubric(rubricId).setAppId(appId).sendClickStat(R.id.block_link_website)
                } else {
                    StatsBuilder().setRubric(rubricId).setAppId(appId).sendClickStat(v.id)
                }
                // trim drops leading and trailing characters at or below a space, which covers
                // whitespace and control characters.
                val link = blockLink.url!!.trim { it <= ' ' }
                // Links without a scheme are opened over https
                IntentUtils.openExternalUrl(context,
                        if (!link.startsWith("http://") && !link.startsWith("https://")) "https://$link" else link)
            }
        })
    }

    companion object {
        private const val CONTACTS_APP_ID = "contacts"

        /**
         * Returns true when the label was handled as a call or a mail; the caller then does
         * nothing more.
         */
        fun callLinkIntentDefault(context: Context, appId: String?, link: String, rubricId: String): Boolean {
            if (Patterns.PHONE.matcher(link).matches()) {
                StatsBuilder().setRubric(rubricId).setAppId(appId).sendClickStat(R.id.block_link_phone)
                IntentUtils.call(context, link)
                return true
            }
            if (Patterns.EMAIL_ADDRESS.matcher(link).matches()) {
                StatsBuilder().setRubric(rubricId).setAppId(appId).sendClickStat(R.id.block_link_email)
                val sendMailTitle = context.getString(R.string.send_mail)
                IntentUtils.sendMail(context, link, "", "", sendMailTitle)
                return true
            }
            return false
        }
    }
}
