package com.calvevel.app.pages.routedetail.roadbook.holder

import android.view.View
import android.widget.TextView

import com.calvevel.app.R
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder

/**
 * This class encapsulates all logic needed to bind data from a [CalvevelMultiPathRouteHolder] to the Road Book Summary View
 * It is a proxy for the [RoadBookSummaryViewHolderPresenter] and the Road Book Summary View.
 *
 * Views are retrieved by index in a pre-built array.
 *
 * @param summary View that represent the road book summary. this view is already built
 */
class RoadBookSummaryViewHolder(private val summary: View) : RoadBookSummaryViewHolderView {

    /*region Attributes*/
    private val presenter: RoadBookSummaryViewHolderPresenter = RoadBookSummaryViewHolderPresenter(this)
    /**
     * Each slot pairs an item id with the separator that follows it; the last slot has none, and
     * -1 makes findViewById return null.
     */
    private val itemIdPairs =
            arrayOf(
                    Pair(R.id.roadbook_summary_item_1, R.id.roadbook_summary_separator_12),
                    Pair(R.id.roadbook_summary_item_2, R.id.roadbook_summary_separator_23),
                    Pair(R.id.roadbook_summary_item_3, R.id.roadbook_summary_separator_34),
                    Pair(R.id.roadbook_summary_item_4, -1)
            )
    /*endregion*/

    /**
     * Retrieve all views attached to the view of index specified (or retrieve null for an item not found)
     */
    private fun findItemViews(index: Int): Pair<View?, View?> {
        val viewIds = itemIdPairs[index]
        // Either view may be null when the layout lacks that id; callers skip null views.
        return Pair(summary.findViewById(viewIds.first), summary.findViewById(viewIds.second))
    }

    /**
     * Proxy method of [RoadBookSummaryViewHolderPresenter.onBind]
     */
    fun bind(selectedRouteHolder: CalvevelMultiPathRouteHolder) {
        // The slot count, not the item count, bounds the loop, so slots without data get hidden.
        presenter.onBind(selectedRouteHolder, itemIdPairs.size)
    }

    /**
     * Refer to [RoadBookSummaryViewHolderView.displayItem]
     */
    override fun displayItem(index: Int, withSeparator: Boolean, label: String?, value: String?) {
        val (itemView, separatorView) = findItemViews(index)
        if (itemView != null) {
            itemView.visibility = View.VISIBLE
            // Every slot reuses the same child ids, so these are looked up inside the item view.
            itemView.findViewById<TextView>(R.id.roadbook_summary_item_label).text = label
            itemView.findViewById<TextView>(R.id.roadbook_summary_item_value).text = value
        }
        (separatorView)?.visibility = if (withSeparator) View.VISIBLE else View.GONE
    }

    /**
     * Refer to [RoadBookSummaryViewHolderView.hideItem]
     */
    override fun hideItem(index: Int) {
        // Hides both views so an empty slot leaves no stray separator.
        val (itemView, separatorView) = findItemViews(index)
        (itemView)?.visibility = View.GONE
        (separatorView)?.visibility = View.GONE
    }
}
