/*
 * Declares the display contract that MultiPathRouteViewHolderPresenter drives for one route row.
 * It covers selection styling, separators, filling and hiding the first, second and rating items,
 * button visibility and the price breakdown. The view also supplies the text pieces the presenter
 * uses to join leg prices.
 */
package com.calvevel.app.pages.multipath.viewholder

import com.calvevel.app.pages.multipath.wrapper.MultiPathRouteWrapper
import com.calvevel.webservices.resource.utils.json.route.Components
import com.calvevel.webservices.resource.utils.json.route.Mode

interface MultiPathRouteViewHolderView {
    fun displayAsSelected()
    fun displayAsDeselected(withTopSeparator: Boolean, routeWrapper: MultiPathRouteWrapper)
    /**
     * These three strings are read by the presenter each time it builds the price breakdown, to
     * join the leg components.
     */
    fun getPriceSeparator(): String
    fun getPricePrefix(): String
    fun getPricePostfix(): String
    fun displayBottomSeparator(visible: Boolean)

    /**
     * The presenter passes isIconVisible as the selection state for DURATION and always false for
     * GROUP.
     */
    fun fillFirstItemWithDuration(durationLabel: String?, isIconVisible: Boolean)
    fun fillFirstItemWithPrice(priceLabel: String)
    fun fillSecondItemWithDurationAndPrice(durationLabel: String, priceLabel: String)
    fun fillFirstItemWithLowEmission(routeLowEmissionLabel: String?)
    /**
     * scoreCo2 is null when the route has no provider info.
     */
    fun fillRatingItem(scoreCo2: Double?)
    fun hideRatingItem()
    fun fillSecondItemWithPrice(priceLabel: String)
    fun fillSecondItemWithDuration(durationLabel: String, isIconVisible: Boolean)

    fun bindTitleComponents(components: List<Components>, intervalMultiplier: Int)

    fun hidePriceDetails()
    fun displayPriceDetails(components: List<Components>)
    fun hideFirstItem()
    fun hideSecondItem()
    fun fillExpandDescription(modes: List<Mode>)
    fun displaySecondItemHighlighted()
    fun displaySecondItemNotHighlighted()
    /**
     * color comes from the inventory store lookup for the wrapper's provider.
     */
    fun displayGotoPartnerButton(routeWrapper: MultiPathRouteWrapper, actionLabel: String?, color: String?)
    fun displayGuidanceButton(routeWrapper: MultiPathRouteWrapper)
    fun hideGuidanceAndGotoPartnerButton()
    fun hideDetailButton()
    fun showDetailButton(routeWrapper: MultiPathRouteWrapper)
}
