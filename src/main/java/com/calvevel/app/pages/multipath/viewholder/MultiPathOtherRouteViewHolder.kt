/*
 * Fills one "other route" row of a multipath list. The holder inflates the row, looks up its views
 * and hands each bound wrapper to a presenter that it creates with itself as the view. The
 * presenter decides what to show and calls back the view methods here, which only set text, spans,
 * icons and visibility. A first item and a second item show duration, price or low-emission text
 * depending on the wrapper's type. Tapping the row reports the bound wrapper to the optional
 * listener.
 */
package com.calvevel.app.pages.multipath.viewholder

import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calvevel.app.R
import com.calvevel.app.common.vector.CalvevelRatingBar
import com.calvevel.app.pages.multipath.helper.MultiPathIconHelper
import com.calvevel.app.pages.multipath.wrapper.MultiPathOtherRouteWrapper
import com.calvevel.app.pages.routedetail.roadbook.helper.EmissionHelper
import com.calvevel.app.routes.CalvevelMultiPathProviderHolder
import com.calvevel.app.util.DistanceAndTimeUtil
import com.calvevel.app.util.CalvevelOnClickListener
import com.calvevel.app.util.TextUtil
import com.calvevel.calvevel_common_ui.font.FiraMediumSpan
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathTransportModeGroup

/**
 * The row is inflated into parent without attaching it, as RecyclerView expects; when listener is
 * null, row taps call nothing.
 */
class MultiPathOtherRouteViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup, private val listener: Listener?)
    : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_multipath_other_route, parent, false)),
      MultiPathOtherRouteViewHolderView {

    private val transportTypeIcon: AutoMappedImageView = itemView.findViewById(R.id.multipath_route_transport_type_icon)
    private val transportTypeName: TextView = itemView.findViewById(R.id.multipath_route_transport_type_name)
    private val providerIcon: AutoMappedImageView = itemView.findViewById(R.id.multipath_route_provider_icon)
    private val description: TextView = itemView.findViewById(R.id.multipath_route_description)

    private val firstItem: TextView = itemView.findViewById(R.id.multipath_route_first_item)
    private val firstItemRatingBar: CalvevelRatingBar = itemView.findViewById(R.id.multipath_route_first_item_rating)
    private val secondItem: TextView = itemView.findViewById(R.id.multipath_route_second_item)

    private val bottomDivider = itemView.findViewById<View>(R.id.multipath_bottom_divider)
    /**
     * The presenter keeps this holder as its view for the holder's whole life, so every rebind of
     * a recycled holder goes through the same presenter.
     */
    private val presenter: MultiPathOtherRouteViewHolderPresenter = MultiPathOtherRouteViewHolderPresenter(this)

    /**
     * Each call overwrites the row's contents with the given wrapper; all view updates for a bind
     * start here.
     */
    fun bindRoute(routeWrapper: MultiPathOtherRouteWrapper) {
        presenter.onBind(routeWrapper)
    }

    interface Listener {
        fun onOtherRouteSelected(otherRouteWrapper: MultiPathOtherRouteWrapper)
    }

    override fun fillIcon(transportModeGroup: MultiPathTransportModeGroup, provider: CalvevelMultiPathProviderHolder) {
        MultiPathIconHelper.fillIcon(transportTypeIcon, providerIcon, transportModeGroup, provider)
    }

    override fun displayRatingItem(score: Double?) {
        EmissionHelper.fillRatingBar(firstItemRatingBar, score)
    }

    override fun enableClickListener(enable: Boolean, routeWrapper: MultiPathOtherRouteWrapper) {
        // The lambda captures this routeWrapper, so after a recycled holder is rebound, taps
        // report the newest wrapper; with enable false a null listener replaces the previous one.
        val onClickListener = if (enable) CalvevelOnClickListener { listener?.onOtherRouteSelected(routeWrapper) } else null
        itemView.setOnClickListener(onClickListener)
    }

    override fun fillView(label: String?, totalRoutes: Int, displayBottomSeparator: Boolean) {
        TextUtil.setText(transportTypeName, label)

        // getQuantityString picks the plural form by totalRoutes and also formats that count into
        // it, so 3 yields the plural form with 3 inserted.
        val routeCountText = description.resources.getQuantityString(R.plurals.multipath_itinerary_count, totalRoutes, totalRoutes)
        description.text = routeCountText
        // INVISIBLE rather than GONE keeps the divider's space, so rows with and without a
        // separator keep the same height.
        bottomDivider.visibility = if (!displayBottomSeparator) View.INVISIBLE else View.VISIBLE
    }

    override fun fillFirstItemWithDuration(durationLabel: String) {
        showFirstItem(DistanceAndTimeUtil.formatTimeToSpannable(durationLabel, firstItemSizeRatio))
    }

    override fun fillFirstItem(text: String) {
        firstItem.text = text
        firstItem.visibility = View.VISIBLE
    }

    override fun fillFirstItemWithLowEmission(lowEmissionLabel: String?) {
        showFirstItem(DistanceAndTimeUtil.formatLowEmissionToSpannable(lowEmissionLabel, firstItemSizeRatio))
    }

    override fun fillFirstItemWithPrice(price: String) {
        showFirstItem(DistanceAndTimeUtil.formatPriceToSpannable(price, firstItemSizeRatio))
    }

    /**
     * Clearing the text and using INVISIBLE keeps the first item's slot, so neighbouring views do
     * not shift.
     */
    override fun hideFirstItem() {
        firstItem.text = ""
        firstItem.visibility = View.INVISIBLE
    }

    override fun hideRatingItem() {
        // GONE removes the rating bar from layout, unlike the INVISIBLE used for a hidden first
        // item.
        firstItemRatingBar.visibility = View.GONE
    }

    private fun showFirstItem(spannable: Spannable) {
        firstItem.text = spannable
        firstItem.visibility = View.VISIBLE
    }

    /**
     * The result is later passed to fillSecondItemWithCheapestPrice, which expects it to begin
     * with the collapsed-price prefix string.
     */
    override fun getRouteCheapestPrice(routesCheapestPrice: String): String =
        itemView.resources.getString(R.string.multipath_collapsed_price, routesCheapestPrice)

    override fun getRouteNoPrice(): String =
        itemView.resources.getString(R.string.multipath_collapsed_no_price)

    override fun fillSecondItemWithDuration(durationLabel: String) {
        val formattedDuration = SpannableString(durationLabel)
        // The span runs from 0 to the label's length, so the whole duration gets the medium font.
        formattedDuration.setSpan(FiraMediumSpan(), 0, formattedDuration.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        showSecondItem(formattedDuration)
    }

    override fun fillSecondItem(text: String) {
        secondItem.text = text
        secondItem.visibility = View.VISIBLE
    }

    override fun fillSecondItemWithPrimaryPrice(price: String) {
        val formattedPrice = SpannableString(price)
        formattedPrice.setSpan(FiraMediumSpan(), 0, formattedPrice.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        showSecondItem(formattedPrice)
    }

    override fun fillSecondItemWithCheapestPrice(price: String) {
        // Only the prefix's length is used: the first N characters of price, N being that length,
        // are scaled by cheapestPriceSizeRatio, so price must start with that prefix and be at
        // least N long, or setSpan throws.
        val cheapestPriceStartingIndex = itemView.resources.getString(R.string.multipath_collapsed_price_prefix).length
        val formattedPrice = SpannableString(price)
        formattedPrice.setSpan(RelativeSizeSpan(cheapestPriceSizeRatio), 0, cheapestPriceStartingIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        showSecondItem(formattedPrice)
    }

    /**
     * takeSpace true leaves an empty slot of the same size; false collapses the second item so it
     * takes no space.
     */
    override fun hideSecondItem(takeSpace: Boolean) {
        if (takeSpace) {
            secondItem.text = ""
            secondItem.visibility = View.INVISIBLE
        } else {
            secondItem.visibility = View.GONE
        }
    }

    private fun showSecondItem(spannable: Spannable) {
        secondItem.text = spannable
        secondItem.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Size ratio given to each DistanceAndTimeUtil formatter used for the first item.
         */
        const val firstItemSizeRatio = 0.636f
        /**
         * RelativeSizeSpan factor for the cheapest-price prefix, which is drawn at 0.857 of the
         * normal text size.
         */
        const val cheapestPriceSizeRatio = 0.857f
    }
}
