/*
 * Turns one MultiPathRouteWrapper into calls on a MultiPathRouteViewHolderView for one row of a
 * multi-path route list. bind is the entry point. It sets the title, then fills the first, second,
 * rating and expand items according to the wrapper's OrderType. Next it applies either the
 * selected state (action buttons plus price breakdown) or the deselected state, and finally it
 * toggles the bottom separator. The helper fields are mutable vars so they can be swapped, and
 * button display stats are gated by the wrapper's isStatSent flag.
 */
package com.calvevel.app.pages.multipath.viewholder

import androidx.annotation.VisibleForTesting
import com.calvevel.app.R
import com.calvevel.app.gps.GPSDialogHelper
import com.calvevel.app.pages.multipath.helper.MultiPathRouteHelper
import com.calvevel.app.pages.multipath.holder.OrderType
import com.calvevel.app.pages.multipath.wrapper.MultiPathRouteWrapper
import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathRouteProviderInfo
import com.calvevel.webservices.resource.utils.json.route.Components
import com.calvevel.webservices.resource.utils.json.route.Leg
import com.calvevel.webservices.resource.utils.json.route.Mode

class MultiPathRouteViewHolderPresenter(private val view: MultiPathRouteViewHolderView) {

    /**
     * Holds the helper object itself, not a new instance; the GPS helper below follows the same
     * pattern.
     */
    @VisibleForTesting
    var multiPathRouteHelper = MultiPathRouteHelper
    @VisibleForTesting
    var gpsDialogHelper = GPSDialogHelper

    @VisibleForTesting
    var inventoryStoreJsonHelper: InventoryStoreJsonHelper = InventoryStoreJsonHelper.getInstance()

    /**
     * The bottom separator is shown unless the wrapper asks to hide it, whatever the selection
     * state.
     */
    fun bind(routeWrapper: MultiPathRouteWrapper, mayUseGPS: Boolean) {
        fillTitle(routeWrapper)
        updateRouteWrapper(routeWrapper, mayUseGPS)
        view.displayBottomSeparator(!routeWrapper.shouldHideBottomSeparator)
    }

    @VisibleForTesting
    fun deselect(routeWrapper: MultiPathRouteWrapper) {
        // Price details are hidden here because select shows them, so a row going from selected to
        // deselected does not keep its breakdown.
        view.hidePriceDetails()
        view.displayAsDeselected(routeWrapper.displayTopSeparator, routeWrapper)
    }

    @VisibleForTesting
    fun displayButtons(routeWrapper: MultiPathRouteWrapper, mayUseGPS: Boolean) {
        val calvevelMultiPathRoute: CalvevelMultiPathRoute = routeWrapper.route

        val hasDetailLink = hasDetailLink(calvevelMultiPathRoute)
        val hasPartnerLink = hasPartnerLink(calvevelMultiPathRoute)
        val hasGuidanceButton: Boolean
        val hasGotoPartnerButton: Boolean

        // A partner link takes precedence over guidance, so a route that has both a link and GPS
        // support shows only the partner button; at most one of the two is displayed.
        if (hasPartnerLink) {
            // routeWrapper.provider must be non-null whenever the route has a deep or web link, or
            // the !! throws.
            view.displayGotoPartnerButton(routeWrapper, calvevelMultiPathRoute.actionLabel, inventoryStoreJsonHelper.getColor(routeWrapper.provider!!.provider))
            hasGotoPartnerButton = true
            hasGuidanceButton = false
        } else if (hasGuidanceButton(calvevelMultiPathRoute, mayUseGPS)) {
            view.displayGuidanceButton(routeWrapper)
            hasGotoPartnerButton = false
            hasGuidanceButton = true
        } else {
            view.hideGuidanceAndGotoPartnerButton()
            hasGotoPartnerButton = false
            hasGuidanceButton = false
        }

        // The detail button is decided independently of the partner and guidance buttons.
        if (hasDetailLink) {
            view.showDetailButton(routeWrapper)
        } else {
            view.hideDetailButton()
        }

        // Stats are sent only while isStatSent is false; notifyStatSent is called right after so
        // the wrapper can record that they went out.
        if (!routeWrapper.isStatSent) {
            sendDisplayButtonStats(routeWrapper, hasGotoPartnerButton, hasGuidanceButton, hasDetailLink)
            routeWrapper.notifyStatSent()
        }
    }

    @VisibleForTesting
    fun displayPriceDetails(routeWrapper: MultiPathRouteWrapper) {
        val priceLegs = getPriceLegs(routeWrapper)

        // A null list (no inner route or no legs) and an empty list both hide the details.
        if (priceLegs.isNullOrEmpty()) {
            view.hidePriceDetails()
        } else {
            val components = getComponents(routeWrapper, priceLegs)
            view.displayPriceDetails(components)
        }
    }

    @VisibleForTesting
    fun fillExpandDescription(routeWrapper: MultiPathRouteWrapper) {
        view.fillExpandDescription(routeWrapper.getLabelsModeList())
    }

    @VisibleForTesting
    fun fillFirstItem(routeWrapper: MultiPathRouteWrapper) {
        // These four cases are the same OrderType values that isMultiMode's exhaustive when
        // covers.
        when (routeWrapper.type) {
            OrderType.GROUP -> fillFirstItemForGroup(routeWrapper)
            OrderType.DURATION -> fillFirstItemForDuration(routeWrapper)
            OrderType.PRICE -> fillFirstItemForPrice(routeWrapper)
            OrderType.LOW_EMISSION -> fillFirstItemForLowEmission(routeWrapper)
        }
    }

    @VisibleForTesting
    fun fillFirstItemForDuration(routeWrapper: MultiPathRouteWrapper) {
        view.fillFirstItemWithDuration(routeWrapper.route.routeDurationLabel, routeWrapper.isSelected)
    }

    @VisibleForTesting
    fun fillFirstItemForGroup(routeWrapper: MultiPathRouteWrapper) {
        // Unlike DURATION, GROUP always passes false for the icon flag, whatever the selection
        // state.
        view.fillFirstItemWithDuration(routeWrapper.route.routeDurationLabel, false)
    }

    @VisibleForTesting
    fun fillFirstItemForLowEmission(routeWrapper: MultiPathRouteWrapper) {
        view.fillFirstItemWithLowEmission(routeWrapper.route.routeLowEmissionLabel)
    }

    @VisibleForTesting
    fun fillFirstItemForPrice(routeWrapper: MultiPathRouteWrapper) {
        // An empty price label hides the first item instead of showing a blank one.
        val priceLabel = multiPathRouteHelper.getPriceLabel(routeWrapper.route, true)

        if (priceLabel.isEmpty()) {
            view.hideFirstItem()
        } else {
            view.fillFirstItemWithPrice(priceLabel)
        }
    }

    @VisibleForTesting
    fun fillRatingItem(routeWrapper: MultiPathRouteWrapper) {
        when (routeWrapper.type) {
            OrderType.GROUP -> view.hideRatingItem()
            OrderType.DURATION -> view.hideRatingItem()
            OrderType.PRICE -> view.hideRatingItem()
            OrderType.LOW_EMISSION -> {
                val providerInfo: MultiPathRouteProviderInfo? = routeWrapper.route.providerInfo
                // A missing providerInfo passes a null score to the view rather than hiding the
                // item.
                view.fillRatingItem(providerInfo?.scoreCo2)
            }
        }
    }

    @VisibleForTesting
    fun fillSecondItem(routeWrapper: MultiPathRouteWrapper) {
        when (routeWrapper.type) {
            OrderType.GROUP -> fillSecondItemForGroup(routeWrapper)
            OrderType.DURATION -> fillSecondItemForDuration(routeWrapper)
            OrderType.PRICE -> fillSecondItemForPrice(routeWrapper)
            OrderType.LOW_EMISSION -> fillSecondItemForLowEmission(routeWrapper)
        }
    }

    @VisibleForTesting
    fun fillSecondItemForDuration(routeWrapper: MultiPathRouteWrapper) {
        val priceLabel = multiPathRouteHelper.getPriceLabel(routeWrapper.route, true)

        if (priceLabel.isEmpty()) {
            view.hideSecondItem()
        } else {
            view.fillSecondItemWithPrice(priceLabel)
        }

        // Every type except GROUP forces the non-highlighted style, which clears any highlight
        // left from an earlier bind.
        view.displaySecondItemNotHighlighted()
    }

    @VisibleForTesting
    fun fillSecondItemForGroup(routeWrapper: MultiPathRouteWrapper) {
        val priceLabel = multiPathRouteHelper.getPriceLabel(routeWrapper.route, true)

        if (priceLabel.isEmpty()) {
            view.hideSecondItem()
        } else {
            view.fillSecondItemWithPrice(priceLabel)
        }

        // Only a train route whose holder is flagged as minimum price gets the highlight.
        if (routeWrapper.route.isTrain && routeWrapper.routeHolder.isMinimumPrice) {
            view.displaySecondItemHighlighted()
        } else {
            view.displaySecondItemNotHighlighted()
        }
    }

    @VisibleForTesting
    fun fillSecondItemForLowEmission(routeWrapper: MultiPathRouteWrapper) {
        // LOW_EMISSION shows duration and price only on the selected row; a null duration becomes
        // an empty string.
        if (routeWrapper.isSelected) {
            val duration = routeWrapper.route.routeDurationLabel ?: ""
            val price = multiPathRouteHelper.getPriceLabel(routeWrapper.route, true)
            view.fillSecondItemWithDurationAndPrice(duration, price)
        } else {
            view.hideSecondItem()
        }

        view.displaySecondItemNotHighlighted()
    }

    @VisibleForTesting
    fun fillSecondItemForPrice(routeWrapper: MultiPathRouteWrapper) {
        val duration = routeWrapper.route.routeDurationLabel
        view.fillSecondItemWithDuration(duration ?: "", routeWrapper.isSelected)
        view.displaySecondItemNotHighlighted()
    }

    @VisibleForTesting
    fun fillTitle(routeWrapper: MultiPathRouteWrapper) {
        val isMultiMode = isMultiMode(routeWrapper)
        // Both the inner route and its title mode must be non-null, or the !! throws.
        val mode: Mode = routeWrapper.route.route!!.getTitleMode(isMultiMode)!!

        // For example, GROUP passes 1 and DURATION, PRICE or LOW_EMISSION pass 2.
        view.bindTitleComponents(mode.components, if (isMultiMode) INTERVAL_MULTIPLIER_FOR_TITLE else INTERVAL_MULTIPLIER_FOR_DESCRIPTION)
    }

    @VisibleForTesting
    fun fillView(routeWrapper: MultiPathRouteWrapper) {
        // The order only sets content; selection styling is applied afterwards by
        // updateRouteWrapper.
        fillFirstItem(routeWrapper)
        fillSecondItem(routeWrapper)
        fillRatingItem(routeWrapper)
        fillExpandDescription(routeWrapper)
    }

    @VisibleForTesting
    fun getComponents(routeWrapper: MultiPathRouteWrapper, legs: List<PriceLeg>): List<Components> {
        // The legs are joined with the view's separator, prefix and postfix. The total price
        // label, when present, is then appended as the last text component, so two priced legs
        // give their joined components followed by the total.
        val componentsList = legs.joinToComponents(view.getPriceSeparator(), view.getPricePrefix(), view.getPricePostfix()).toMutableList()

        routeWrapper.route.route?.price?.total?.label?.let { total ->
            componentsList.add(Components.buildTextComponents(total))
        }

        return componentsList
    }

    @VisibleForTesting
    fun MultiPathRouteWrapper.getLabelsModeList(): List<Mode> {
        // Passes !isSelected as the second flag, so the mode list depends on both the order type
        // and the selection.
        return route.route!!.getLabelsModeList(isMultiMode(this), !isSelected)
    }

    // Legs without an icon or a price are left out.
    @VisibleForTesting
    fun getPriceLegs(routeWrapper: MultiPathRouteWrapper): List<PriceLeg>? {
        // Returns null, not an empty list, when the inner route or its legs are missing.
        return routeWrapper.route.route?.legs?.map { leg: Leg ->
            val icon = leg.icon
            val price = leg.price
            if (icon != null && price != null) {
                PriceLeg(icon, price)
            } else {
                null
            }
        }?.filterNotNull()
    }

    @VisibleForTesting
    fun getStatsBuilder(): StatsBuilder {
        // Every call creates a new builder; sendDisplayButtonStats obtains its builder through
        // this method.
        return StatsBuilder()
    }

    @VisibleForTesting
    fun hasDetailLink(route: CalvevelMultiPathRoute): Boolean {
        // False only when both the road-book URL and the details URL are null or empty.
        return !(route.getRoadBookLinkUrl().isNullOrEmpty() && route.detailsLinkUrl.isNullOrEmpty())
    }

    @VisibleForTesting
    fun hasGuidanceButton(route: CalvevelMultiPathRoute, mayUseGPS: Boolean): Boolean {
        // Needs canUseGps. For example, with canUseGps true, mayUseGPS false and GPS forced by the
        // helper, the result is true.
        return route.canUseGps && (mayUseGPS || gpsDialogHelper.isForcingGPSUse())
    }

    @VisibleForTesting
    fun hasPartnerLink(route: CalvevelMultiPathRoute): Boolean {
        // False only when both the deep link and the web link are null or empty.
        return !(route.deepLinkUrl.isNullOrEmpty() && route.webLinkUrl.isNullOrEmpty())
    }

    @VisibleForTesting
    fun isMultiMode(routeWrapper: MultiPathRouteWrapper): Boolean {
        // Because this when is used as a value, it must cover every OrderType; GROUP alone is
        // single-mode.
        return when (routeWrapper.type) {
            OrderType.GROUP -> false
            OrderType.DURATION,
            OrderType.PRICE,
            OrderType.LOW_EMISSION -> true
        }
    }

    @VisibleForTesting
    fun select(routeWrapper: MultiPathRouteWrapper, mayUseGPS: Boolean) {
        // Buttons first, then the price breakdown, then the selected styling.
        displayButtons(routeWrapper, mayUseGPS)
        displayPriceDetails(routeWrapper)
        view.displayAsSelected()
    }

    @VisibleForTesting
    fun sendDisplayButtonStats(routeWrapper: MultiPathRouteWrapper,
                               hasGotoPartnerButton: Boolean,
                               hasGuidanceButton: Boolean,
                               hasDetailLink: Boolean) {
        // The builder is tagged with the route holder's transport group and mode before any stat
        // is sent; each visible control then sends one display stat under its view id.
        val statsBuilder: StatsBuilder = getStatsBuilder()
                .setTransportGroupAndMode(routeWrapper.routeHolder)

        if (hasDetailLink) {
            statsBuilder.sendDisplayStat(R.id.multipath_route_roadbook_button)
        }
        if (hasGotoPartnerButton) {
            statsBuilder.sendDisplayStat(R.id.multipath_goto_partner_button)
        }
        if (hasGuidanceButton) {
            statsBuilder.sendDisplayStat(R.id.multipath_guidance_button)
        }
    }

    @VisibleForTesting
    fun updateRouteWrapper(routeWrapper: MultiPathRouteWrapper, mayUseGPS: Boolean) {
        fillView(routeWrapper)
        if (routeWrapper.isSelected) {
            select(routeWrapper, mayUseGPS)
        } else {
            deselect(routeWrapper)
        }
    }

    /**
     * Interval multipliers handed to bindTitleComponents: the larger one for multi-mode titles,
     * the smaller for GROUP.
     */
    companion object {
        @VisibleForTesting
        const val INTERVAL_MULTIPLIER_FOR_TITLE = 2
        @VisibleForTesting
        const val INTERVAL_MULTIPLIER_FOR_DESCRIPTION = 1
    }
}
