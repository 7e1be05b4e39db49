/*
 * Renders one route row of a multi-path result list in a RecyclerView. The constructor inflates
 * item_multipath_route and looks up each child view once. `bind` hands the route wrapper to a
 * presenter, which calls back through the MultiPathRouteViewHolderView methods to fill the summary
 * items, the CO2 rating, the price details, the separators, the selection state and the action
 * buttons. Taps are sent to the optional Listener together with the wrapper captured when the
 * click listener was set. Several display methods also hide or reset the opposite state (partner
 * versus guidance button, highlighted versus plain second item), so a recycled row does not keep
 * stale styling. The top-level extension flattens price legs into a list of text and picto
 * components.
 */
package com.calvevel.app.pages.multipath.viewholder

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Spannable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import com.calvevel.app.R
import com.calvevel.app.common.vector.CalvevelRatingBar
import com.calvevel.app.pages.multipath.widget.components.BindComponentsModeHelper
import com.calvevel.app.pages.multipath.widget.components.CalvevelComponentsTextView
import com.calvevel.app.pages.multipath.wrapper.MultiPathRouteWrapper
import com.calvevel.app.pages.routedetail.roadbook.helper.EmissionHelper
import com.calvevel.app.util.DistanceAndTimeUtil
import com.calvevel.app.util.CalvevelOnClickListener
import com.calvevel.calvevel_common_ui.font.FiraMediumSpan
import com.calvevel.calvevel_common_ui.font.FiraRegularSpan
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView
import com.calvevel.webservices.resource.utils.json.route.Components
import com.calvevel.webservices.resource.utils.json.route.Mode
import com.rd.utils.DensityUtils

/**
 * Every listener call uses a safe call, so passing a null listener leaves all the row's buttons
 * and row taps without effect.
 */
class MultiPathRouteViewHolder(layoutInflater: LayoutInflater,
                               parent: ViewGroup,
                               val listener: Listener?)
    : androidx.recyclerview.widget.RecyclerView.ViewHolder(
        layoutInflater.inflate(R.layout.item_multipath_route, parent, false)), MultiPathRouteViewHolderView {

    /**
     * Each callback receives the wrapper that was bound when its click listener was installed, not
     * whatever the row shows at the moment of the tap.
     */
    interface Listener {
        fun onRouteDetailsClicked(routeHolder: MultiPathRouteWrapper)
        fun onGpsClicked(route: MultiPathRouteWrapper)
        fun onPartnerLinkClicked(routeWrapper: MultiPathRouteWrapper)
        fun onRouteItemClicked(routeWrapper: MultiPathRouteWrapper)
    }

    //region properties
    private val firstItem: TextView = itemView.findViewById(R.id.multipath_route_first_item)
    private val secondItem: TextView = itemView.findViewById(R.id.multipath_route_second_item)
    private val ratingItem: CalvevelRatingBar = itemView.findViewById(R.id.multipath_route_first_item_rating)
    private val selectedRouteIndicator: View = itemView.findViewById(R.id.multipath_selected_route_indicator)
    private val topDivider: View = itemView.findViewById(R.id.multipath_top_divider)
    private val bottomDivider: View = itemView.findViewById(R.id.multipath_bottom_divider)
    private val routeButtonsContainer: View = itemView.findViewById(R.id.multipath_route_buttons_container)
    private val detailButton: Button = itemView.findViewById(R.id.multipath_route_roadbook_button)
    private val gotoPartnerButton: TextView = itemView.findViewById(R.id.multipath_goto_partner_button)
    private val guidanceButton: TextView = itemView.findViewById(R.id.multipath_guidance_button)
    private val firstTimeIcon: AutoMappedImageView = itemView.findViewById(R.id.multipath_route_first_time_icon)
    private val secondTimeIcon: AutoMappedImageView = itemView.findViewById(R.id.multipath_route_second_time_icon)

    /**
     * Property initializers run in declaration order, so titleComponents, descriptionComponents
     * and priceDetails are not yet assigned while the presenter is constructed; the presenter must
     * not call back into this view from its constructor.
     */
    private val presenter = MultiPathRouteViewHolderPresenter(this)
    /**
     * The title uses a medium font and upper-case text, with black text and grey pictos unless the
     * components specify otherwise.
     */
    private val titleComponents: CalvevelComponentsTextView = itemView.findViewById<CalvevelComponentsTextView>(R.id.multipath_route_title_components).apply {
        typefaceSpan = FiraMediumSpan()
        toUpperCase = true
        setTextColor(ContextCompat.getColor(context, R.color.cui_black))
        defaultPictoColor = ContextCompat.getColor(context, R.color.cui_grey_2)
    }
    private val descriptionComponents: CalvevelComponentsTextView = itemView.findViewById<CalvevelComponentsTextView>(R.id.multipath_route_description_components).apply {
        typefaceSpan = FiraRegularSpan()
        centerVertical = true
    }
    private val priceDetails: CalvevelComponentsTextView = itemView.findViewById<CalvevelComponentsTextView>(R.id.multipath_route_price_details).apply {
        typefaceSpan = FiraRegularSpan()
        centerVertical = true
    }
    //endregion

    private fun setFirstItemText(spannable: Spannable) {
        // Making the view visible here undoes the INVISIBLE state that hideFirstItem leaves on a
        // recycled row.
        firstItem.text = spannable
        firstItem.visibility = View.VISIBLE
    }

    /**
     * The gravity is chosen by the caller: single labels are centred, and the combined duration
     * and price label is aligned to the end.
     */
    private fun setSecondItemText(label: String, gravity: Int) {
        secondItem.text = label
        secondItem.gravity = gravity
        secondItem.visibility = View.VISIBLE
    }

    override fun bindTitleComponents(components: List<Components>, intervalMultiplier: Int) {
        titleComponents.bindComponents(components, intervalMultiplier)
    }

    override fun fillExpandDescription(modes: List<Mode>) {
        BindComponentsModeHelper.bindComponentsModes(descriptionComponents, modes, true);
    }

    /**
     * This is the only method that makes priceDetails visible again after hidePriceDetails, so it
     * must run on each bind that shows prices.
     */
    override fun displayPriceDetails(components: List<Components>) {
        priceDetails.visibility = View.VISIBLE
        priceDetails.bindComponents(components)
    }

    override fun hidePriceDetails() {
        priceDetails.visibility = View.GONE
    }

    /**
     * This is the single entry point from the adapter; all view updates after it come from the
     * presenter.
     */
    fun bind(routeWrapper: MultiPathRouteWrapper, mayUseGPS: Boolean) {
        presenter.bind(routeWrapper, mayUseGPS)
    }

    override fun fillRatingItem(scoreCo2: Double?) {
        EmissionHelper.fillRatingBar(ratingItem, scoreCo2)
    }

    override fun fillFirstItemWithLowEmission(routeLowEmissionLabel: String?) {
        // The low-emission and price variants always hide the first time icon; only the duration
        // variant lets the caller decide.
        setFirstItemText(DistanceAndTimeUtil.formatLowEmissionToSpannable(routeLowEmissionLabel, TEXT_SIZE_RATIO))
        firstTimeIcon.visibility = View.GONE
    }

    override fun fillFirstItemWithPrice(priceLabel: String) {
        setFirstItemText(DistanceAndTimeUtil.formatPriceToSpannable(priceLabel, TEXT_SIZE_RATIO))
        firstTimeIcon.visibility = View.GONE
    }

    override fun fillFirstItemWithDuration(durationLabel: String?, isIconVisible: Boolean) {
        setFirstItemText(DistanceAndTimeUtil.formatTimeToSpannable(durationLabel, TEXT_SIZE_RATIO))
        firstTimeIcon.visibility = if (isIconVisible) View.VISIBLE else View.GONE
    }


    override fun fillSecondItemWithPrice(priceLabel: String) {
        setSecondItemText(priceLabel, Gravity.CENTER)
        secondTimeIcon.visibility = View.GONE
    }

    override fun fillSecondItemWithDuration(durationLabel: String, isIconVisible: Boolean) {
        setSecondItemText(durationLabel, Gravity.CENTER)
        secondTimeIcon.visibility = if (isIconVisible) View.VISIBLE else View.GONE
    }

    /**
     * The two labels are stacked on two lines and aligned to the end, for example "25 min" and
     * "3.40" become "25 min\n3.40". The time icon is hidden because the text now carries more than
     * a duration.
     */
    override fun fillSecondItemWithDurationAndPrice(durationLabel: String, priceLabel: String) {
        setSecondItemText(durationLabel + "\n" + priceLabel, Gravity.END)
        secondTimeIcon.visibility = View.GONE
    }

    /**
     * INVISIBLE keeps the item's space in the layout, so the row height does not jump, while the
     * icon is removed entirely with GONE.
     */
    override fun hideFirstItem() {
        firstItem.text = ""
        firstItem.visibility = View.INVISIBLE
        firstTimeIcon.visibility = View.GONE
    }

    override fun hideRatingItem() {
        ratingItem.visibility = View.GONE
    }

    override fun hideSecondItem() {
        secondItem.text = ""
        secondItem.visibility = View.INVISIBLE
        secondTimeIcon.visibility = View.GONE
    }

    /**
     * A deselected row hides its buttons and becomes tappable as a whole to request selection.
     * When there is no top separator, INVISIBLE is used rather than GONE, so the divider's space
     * is kept.
     */
    override fun displayAsDeselected(withTopSeparator: Boolean, routeWrapper: MultiPathRouteWrapper) {
        routeButtonsContainer.visibility = View.GONE
        topDivider.visibility = if (withTopSeparator) View.VISIBLE else View.INVISIBLE
        selectedRouteIndicator.visibility = View.INVISIBLE
        itemView.setOnClickListener(CalvevelOnClickListener { listener?.onRouteItemClicked(routeWrapper) })
    }

    /**
     * The row-level click listener is removed so that taps on the now visible buttons are not also
     * treated as a row selection.
     */
    override fun displayAsSelected() {
        routeButtonsContainer.visibility = View.VISIBLE
        topDivider.visibility = View.VISIBLE
        selectedRouteIndicator.visibility = View.VISIBLE
        itemView.setOnClickListener(null)
    }

    override fun displayBottomSeparator(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.INVISIBLE
        bottomDivider.visibility = visibility
    }

    /**
     * The partner and guidance buttons are mutually exclusive; showing one always hides the other.
     */
    override fun displayGotoPartnerButton(routeWrapper: MultiPathRouteWrapper, actionLabel: String?, color: String?) {
        guidanceButton.visibility = View.GONE
        gotoPartnerButton.apply {
            text = actionLabel
            visibility = View.VISIBLE
            setOnClickListener(CalvevelOnClickListener { listener?.onPartnerLinkClicked(routeWrapper) })
        }
        applyPartnerButtonColor(color)
    }

    override fun displayGuidanceButton(routeWrapper: MultiPathRouteWrapper) {
        gotoPartnerButton.visibility = View.GONE
        // A null or empty GPS label from the route falls back to the default guidance string
        // resource.
        val buttonText = routeWrapper.route.gpsLabel().run {
            if (isNullOrEmpty()) guidanceButton.context.getString(R.string.multipath_route_guidance_label) else this
        }
        guidanceButton.apply {
            visibility = View.VISIBLE
            text = buttonText
            setOnClickListener(CalvevelOnClickListener { listener?.onGpsClicked(routeWrapper) })
        }
    }

    /**
     * The highlighted style uses white text on the best_price background with 2 dp of bottom
     * padding. After the next layout, the one-shot listener copies the item's top position into
     * the description's top padding and then removes itself, so later layouts do not keep moving
     * it. Each call adds a new listener of this kind.
     */
    override fun displaySecondItemHighlighted() {
        secondItem.apply {
            setTextColor(ContextCompat.getColor(context, R.color.cui_white))
            setPaddingBottom(DensityUtils.dpToPx(2))
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    descriptionComponents.setPaddingTop(top)
                    this@apply.removeOnLayoutChangeListener(this)
                }
            })
            setBackgroundResource(R.drawable.best_price)
        }
    }

    /**
     * This reverses the highlighted style and clears the padding on the item, its icon and its
     * parent. Because the parent's padding has just been cleared, its paddingTop reads 0, so the
     * description's top padding ends up at 0.
     */
    override fun displaySecondItemNotHighlighted() {
        secondItem.apply {
            setBackgroundResource(0)
            setTextColor(ContextCompat.getColor(context, R.color.cui_grey_2))
            clearPadding()
        }
        secondTimeIcon.clearPadding()
        // The cast assumes the item's parent is a View, as it is in the inflated layout; any other
        // parent would throw a ClassCastException here.
        val parent = secondItem.parent as View
        parent.clearPadding()
        descriptionComponents.setPaddingTop(parent.paddingTop)
    }

    override fun hideDetailButton() {
        detailButton.visibility = View.GONE
    }

    override fun showDetailButton(routeWrapper: MultiPathRouteWrapper) {
        detailButton.apply {
            setOnClickListener(CalvevelOnClickListener { listener?.onRouteDetailsClicked(routeWrapper) })
            visibility = View.VISIBLE
        }
    }

    override fun hideGuidanceAndGotoPartnerButton() {
        gotoPartnerButton.visibility = View.GONE
        guidanceButton.visibility = View.GONE
    }

    /**
     * These helpers change only the named side and keep the other three paddings as they are.
     */
    private fun View.clearPadding() {
        setPadding(0, 0, 0, 0)
    }

    private fun View.setPaddingBottom(paddingBottom: Int) {
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    private fun View.setPaddingTop(paddingTop: Int) {
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    /**
     * A null color or one that Color.parseColor cannot read, for example "bluish", becomes null,
     * and the button falls back to its default style; a parse failure therefore never escapes this
     * method.
     */
    private fun applyPartnerButtonColor(color: String?) {
        val colorInt = try {
            color?.run { Color.parseColor(this) }
        } catch (throwable: Throwable) {
            null
        }

        colorInt?.run {
            highlightPartnerButton(this)
        } ?: run {
            resetPartnerButtonStyle()
        }
    }

    /**
     * The ADD filter brightens the tintable black background by the partner color. ColorStateList
     * picks the first state set that matches, so pressed, selected and focused use the partner
     * color, and the empty set listed last makes white the default.
     */
    private fun highlightPartnerButton(color: Int) {
        gotoPartnerButton.apply {
            setBackgroundResource(R.drawable.selector_background_button_tintable_black_radius_14)
            background.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.ADD)
            setTextColor(ColorStateList(
                    arrayOf(
                            intArrayOf(android.R.attr.state_pressed),
                            intArrayOf(android.R.attr.state_selected),
                            intArrayOf(android.R.attr.state_focused),
                            intArrayOf()
                    ),
                    intArrayOf(
                            color,
                            color,
                            color,
                            Color.WHITE
                    )
            ))
        }
    }

    /**
     * The background is replaced and its color filter cleared, so a filter set by
     * highlightPartnerButton on a recycled row does not carry over.
     */
    private fun resetPartnerButtonStyle() {
        gotoPartnerButton.apply {
            setTextColor(ContextCompat.getColorStateList(context, R.color.selector_color_white_to_green_text))
            setBackgroundResource(R.drawable.selector_background_button_radius_14)
            // clear or we keep colorFilter when we are recycled
            background.clearColorFilter()
        }
    }

    /**
     * These three localized strings supply the separator, prefix and postfix pieces for price
     * descriptions, read from priceDetails' resources.
     */
    override fun getPriceSeparator(): String {
        return priceDetails.resources.getString(R.string.price_description_plus)
    }

    override fun getPricePrefix(): String {
        return priceDetails.resources.getString(R.string.price_description_prefix)
    }

    override fun getPricePostfix(): String {
        return priceDetails.resources.getString(R.string.price_description_equals)
    }

    companion object {
        const val TEXT_SIZE_RATIO = 0.636f
    }


}

/**
 * This builds the prefix, then an icon and price label for each leg with the separator between
 * legs, then the postfix. Two legs give 7 components: prefix, icon1, price1, separator, icon2,
 * price2, postfix. An empty list gives just the prefix and postfix.
 */
@VisibleForTesting
fun List<PriceLeg>.joinToComponents(separator: String, prefix: String, postfix: String): List<Components> {
    val result = ArrayList<Components>()
    result.add(Components.buildTextComponents(prefix))
    forEachIndexed { index, priceLeg ->
        result.add(Components.buildPictoComponents(priceLeg.icon))
        result.add(Components.buildTextComponents(priceLeg.price.label))
        // The comparison with lastIndex keeps a separator from trailing the final leg.
        if (index != lastIndex) {
            result.add(Components.buildTextComponents(separator))
        }
    }
    result.add(Components.buildTextComponents(postfix))
    return result
}
