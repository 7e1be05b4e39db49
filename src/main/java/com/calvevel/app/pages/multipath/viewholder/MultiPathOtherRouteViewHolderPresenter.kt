/*
 * Chooses the content of an "other route" row from its wrapper and drives the row through the view
 * interface, keeping no state of its own besides a swappable route helper. onBind enables the tap,
 * sets the icon, label, route count and separator, then fills the first item, the second item and
 * the rating bar in that order, each chosen by the wrapper's OrderType. Price text comes from
 * getPrice, which tags it as CHEAPEST, PRIMARY or DEFAULT so the view can style it. The view also
 * supplies the localized cheapest-price and no-price strings.
 */
package com.calvevel.app.pages.multipath.viewholder

import androidx.annotation.VisibleForTesting

import com.calvevel.app.pages.multipath.helper.MultiPathRouteHelper
import com.calvevel.app.pages.multipath.holder.OrderType
import com.calvevel.app.pages.multipath.wrapper.MultiPathOtherRouteWrapper

internal class MultiPathOtherRouteViewHolderPresenter(private val view: MultiPathOtherRouteViewHolderView) {

    /**
     * Defaults to the MultiPathRouteHelper object, and only getPriceForSingleRoute reads it;
     * getPriceForSeveralRoutes reads NO_PRICE_LABEL from MultiPathRouteHelper directly, so
     * replacing this field does not change that label.
     */
    @VisibleForTesting
    var multiPathRouteHelper: MultiPathRouteHelper = MultiPathRouteHelper

    fun onBind(routeWrapper: MultiPathOtherRouteWrapper) {
        view.enableClickListener(true, routeWrapper)
        view.fillIcon(routeWrapper.multiPathTransportModeGroup, routeWrapper.provider)
        // The wrapper carries a hide flag, so it is negated for the view's display flag.
        view.fillView(routeWrapper.label, routeWrapper.totalRoutes, !routeWrapper.shouldHideBottomSeparator)

        bindRouteInformation(routeWrapper)
    }

    @VisibleForTesting
    fun bindRouteInformation(routeWrapper: MultiPathOtherRouteWrapper) {
        // DURATION and GROUP show the fastest duration first and the price second; PRICE shows the
        // price first and the duration second; LOW_EMISSION shows the emission label first,
        // collapses the second item and is the only type that shows the rating bar.
        fillFirstItem(routeWrapper)
        fillSecondItem(routeWrapper)
        fillRatingBar(routeWrapper)
    }

    @VisibleForTesting
    fun fillFirstItem(routeWrapper: MultiPathOtherRouteWrapper) {
        // Types other than these four make no view call, so the first item keeps whatever it
        // showed before.
        when (routeWrapper.type) {
            OrderType.DURATION -> fillFirstItemForDuration(routeWrapper)
            OrderType.PRICE -> fillFirstItemForPrice(routeWrapper)
            OrderType.LOW_EMISSION -> fillFirstItemForLowEmission(routeWrapper)
            OrderType.GROUP -> fillFirstItemForGroup(routeWrapper)
            else -> {
            }
        }
    }

    @VisibleForTesting
    fun fillFirstItemForDuration(routeWrapper: MultiPathOtherRouteWrapper) {
        // A null or empty label hides the first item but keeps its space.
        if (routeWrapper.routesFastestDurationLabel.isNullOrEmpty()) {
            view.hideFirstItem()
        } else {
            view.fillFirstItemWithDuration(routeWrapper.routesFastestDurationLabel)
        }
    }

    @VisibleForTesting
    fun fillFirstItemForLowEmission(routeWrapper: MultiPathOtherRouteWrapper) {
        // The label is passed on as it is, null included, with no empty check, unlike the duration
        // case.
        view.fillFirstItemWithLowEmission(routeWrapper.routesLowEmissionLabel)
    }

    @VisibleForTesting
    fun fillRatingBar(routeWrapper: MultiPathOtherRouteWrapper) {
        when (routeWrapper.type) {
            OrderType.DURATION -> view.hideRatingItem()
            OrderType.PRICE -> view.hideRatingItem()
            OrderType.LOW_EMISSION -> view.displayRatingItem(routeWrapper.routeScoreCo2)
            OrderType.GROUP -> view.hideRatingItem()
            else -> {
            }
        }
    }

    @VisibleForTesting
    fun fillFirstItemForGroup(routeWrapper: MultiPathOtherRouteWrapper) {
        fillFirstItemForDuration(routeWrapper)
    }

    @VisibleForTesting
    fun fillFirstItemForPrice(routeWrapper: MultiPathOtherRouteWrapper) {
        val (type, price) = getPrice(routeWrapper)
        when (type) {
            // CHEAPEST and PRIMARY get the same styled first item; only DEFAULT, the no-price
            // text, is set as plain text.
            MultiPathOtherRouteViewHolderPresenter.TypePrice.CHEAPEST -> view.fillFirstItemWithPrice(price)
            MultiPathOtherRouteViewHolderPresenter.TypePrice.PRIMARY -> view.fillFirstItemWithPrice(price)
            MultiPathOtherRouteViewHolderPresenter.TypePrice.DEFAULT -> view.fillFirstItem(price)
        }
    }

    @VisibleForTesting
    fun fillSecondItem(routeWrapper: MultiPathOtherRouteWrapper) {
        when (routeWrapper.type) {
            OrderType.DURATION -> fillSecondItemForDuration(routeWrapper)
            OrderType.PRICE -> fillSecondItemForPrice(routeWrapper)
            OrderType.LOW_EMISSION -> fillSecondItemForLowEmission()
            OrderType.GROUP -> fillSecondItemForGroup(routeWrapper)
            else -> {
            }
        }
    }

    @VisibleForTesting
    fun fillSecondItemForDuration(routeWrapper: MultiPathOtherRouteWrapper) {
        // Example: with totalRoutes 3, a non-empty cheapest price and canDisplayPriceLabel true,
        // getPrice returns CHEAPEST with the view-formatted string, whose prefix the view then
        // shrinks.
        val (type, price) = getPrice(routeWrapper)
        when (type) {
            MultiPathOtherRouteViewHolderPresenter.TypePrice.CHEAPEST -> view.fillSecondItemWithCheapestPrice(price)
            MultiPathOtherRouteViewHolderPresenter.TypePrice.PRIMARY -> view.fillSecondItemWithPrimaryPrice(price)
            MultiPathOtherRouteViewHolderPresenter.TypePrice.DEFAULT -> view.fillSecondItem(price)
        }
    }

    @VisibleForTesting
    fun fillSecondItemForPrice(routeWrapper: MultiPathOtherRouteWrapper) {
        if (routeWrapper.routesFastestDurationLabel.isNullOrEmpty()) {
            // true keeps the second item's space when there is no duration label.
            view.hideSecondItem(true)
        } else {
            view.fillSecondItemWithDuration(routeWrapper.routesFastestDurationLabel)
        }
    }

    @VisibleForTesting
    fun fillSecondItemForGroup(routeWrapper: MultiPathOtherRouteWrapper) {
        fillSecondItemForDuration(routeWrapper)
    }

    @VisibleForTesting
    fun fillSecondItemForLowEmission() {
        // false collapses the second item, so low-emission rows show no second value.
        view.hideSecondItem(false)
    }

    @VisibleForTesting
    fun getPrice(routeWrapper: MultiPathOtherRouteWrapper): Pair<MultiPathOtherRouteViewHolderPresenter.TypePrice, String> {
        // Only more than one route uses the aggregated cheapest price; a count of 1, 0 or less
        // goes to the single-route path.
        return if (routeWrapper.totalRoutes > 1) getPriceForSeveralRoutes(routeWrapper) else getPriceForSingleRoute(routeWrapper)
    }

    @VisibleForTesting
    fun getPriceForSeveralRoutes(routeWrapper: MultiPathOtherRouteWrapper): Pair<MultiPathOtherRouteViewHolderPresenter.TypePrice, String> =
            routeWrapper.routesCheapestPrice?.let {
                if (it.isNotEmpty()) {
                    // This return leaves getPriceForSeveralRoutes at once; with
                    // canDisplayPriceLabel false the type is PRIMARY, but the text is
                    // NO_PRICE_LABEL rather than the view's no-price string.
                    return if (routeWrapper.canDisplayPriceLabel) getRouteCheapestPrice(it) else getRoutePrice(MultiPathRouteHelper.NO_PRICE_LABEL)
                }
                // Reached only for an empty cheapest price; a null one falls to the elvis default
                // below.
                getDefaultRoutePrice()
            } ?: getDefaultRoutePrice()

    /**
     * No route, no calvevelMultiPathRoute, or an empty label all fall back to the no-price text.
     */
    @VisibleForTesting
    fun getPriceForSingleRoute(routeWrapper: MultiPathOtherRouteWrapper): Pair<MultiPathOtherRouteViewHolderPresenter.TypePrice, String> =
            routeWrapper.provider.routes
                    .firstOrNull()
                    ?.calvevelMultiPathRoute
                    ?.let { multiPathRouteHelper.getPriceLabel(it, true) }
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { getRoutePrice(it) }
                    ?: getDefaultRoutePrice()

    /**
     * PRIMARY pairs the raw string without asking the view to format it.
     */
    @VisibleForTesting
    fun getRoutePrice(priceStr: String) = Pair(MultiPathOtherRouteViewHolderPresenter.TypePrice.PRIMARY, priceStr)

    /**
     * The view formats the CHEAPEST text here, so it begins with the prefix that
     * fillSecondItemWithCheapestPrice shrinks.
     */
    @VisibleForTesting
    fun getRouteCheapestPrice(routesCheapestPrice: String) = Pair(MultiPathOtherRouteViewHolderPresenter.TypePrice.CHEAPEST,
                                                                  view.getRouteCheapestPrice(routesCheapestPrice))

    @VisibleForTesting
    fun getDefaultRoutePrice() = Pair(MultiPathOtherRouteViewHolderPresenter.TypePrice.DEFAULT,
                                      view.getRouteNoPrice())

    /**
     * Tells the view how to style price text: PRIMARY and CHEAPEST get span styling, DEFAULT is
     * the plain no-price text.
     */
    enum class TypePrice {
        PRIMARY,
        CHEAPEST,
        DEFAULT
    }

}
