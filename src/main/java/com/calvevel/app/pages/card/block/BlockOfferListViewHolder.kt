/*
 * Builds a vertical list of offer rows inside one LinearLayout. bind stores the bound block in the
 * layout's tag and skips all work when the same instance is bound again; otherwise it drops the
 * old rows and inflates one row per offer. Each row shows a label and a brand image loaded by
 * Glide, a more-info button that forwards to the Listener, and a book button that opens the
 * offer's booking url or is hidden when there is none.
 */
package com.calvevel.app.pages.card.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.calvevel.app.R
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.util.CalvevelClickListener
import com.calvevel.utils.intents.IntentUtils
import com.calvevel.webservices.resource.model.block.CalvevelBlock
import com.calvevel.webservices.resource.model.block.CalvevelBlockOffer

class BlockOfferListViewHolder constructor(parent: ViewGroup, layoutInflater: LayoutInflater) : BlockViewHolder(layoutInflater, R.layout.block_offer_list, parent) {
    private val offerListLayout: LinearLayout

    init {
        offerListLayout = itemView.findViewById<LinearLayout>(R.id.block_offer_list)
    }

    fun bind(appId: String?, block: CalvevelBlock?, listener: BlockOfferListViewHolder.Listener) {
        // This is an identity check, so rebinding the same block instance keeps the old rows, the
        // old listener and the old appId, and sends no display stat. The tag starts as null, so a
        // first bind with a null block also returns here.
        if (offerListLayout.tag === block) {
            return
        }
        offerListLayout.tag = block
        offerListLayout.removeAllViews()
        val inflater = LayoutInflater.from(offerListLayout.context)
        if (block != null && block.calvevelBlockOfferList != null) {
            for (offer in block.calvevelBlockOfferList!!) {
                // attachToRoot is false so the row gets the layout's params; addView below does
                // the attaching.
                val itemView = inflater.inflate(R.layout.block_offer_list_item, offerListLayout, false)
                fillOfferListItem(itemView, appId, offer, listener)
                offerListLayout.addView(itemView)
            }
        }

        // Sent once per rebuild, including when the list is empty or the block is null.
        StatsBuilder().sendDisplayStat(R.id.block_offer_list)
    }

    private fun fillOfferListItem(view: View, appId: String?, offer: CalvevelBlockOffer, listener: Listener) {
        val label = view.findViewById<TextView>(R.id.block_offer_list_item_label)
        val brand = view.findViewById<ImageView>(R.id.block_offer_list_item_brand)
        val moreInfo = view.findViewById<View>(R.id.block_offer_list_item_more_info)
        val book = view.findViewById<View>(R.id.block_offer_list_item_book)
        label.text = offer.label
        Glide.with(brand).load(offer.imageUrl).into(brand)
        brand.contentDescription = offer.appId
        moreInfo.setOnClickListener(object : CalvevelClickListener() {
            override fun performClick(v: View) {
                StatsBuilder().sendClickStat(R.id.block_offer_list_item_more_info)
                listener.onMoreDetailsClick(offer.appId, offer.detailsUrl)
            }
        })
        val bookUrl = offer.bookUrl
        // Both a null and an empty url hide the button; rows are freshly inflated, so visibility
        // is set in each branch only for that row.
        if (bookUrl == null || bookUrl.length == 0) {
            book.visibility = View.GONE
        } else {
            book.setOnClickListener(object : CalvevelClickListener() {
                override fun performClick(v: View) {
                    StatsBuilder().setTargetUrl(bookUrl).setAppId(offer.appId).sendClickStat(R.id.block_offer_list_item_book)
                    // The click stat carries the offer's appId and target url, while the state
                    // update carries the holder's own appId.
                    StatsBuilder().setAppId(appId).updateStateParameters()
                    IntentUtils.openExternalUrl(v.context, bookUrl)
                }
            })
            book.visibility = View.VISIBLE
        }
    }

    interface Listener {
        fun onMoreDetailsClick(appId: String, url: String)
    }
}
