/*
 * Declares the calls the presenter makes on a route row: fill or hide the first item, the second
 * item and the rating bar, and set the icon, label and tap handling. Two getters return localized
 * price strings that the presenter passes back in later fill calls.
 */
package com.calvevel.app.pages.multipath.viewholder

import com.calvevel.app.pages.multipath.wrapper.MultiPathOtherRouteWrapper
import com.calvevel.app.routes.CalvevelMultiPathProviderHolder
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathTransportModeGroup

interface MultiPathOtherRouteViewHolderView {

    fun fillFirstItem(text: String)

    fun fillFirstItemWithPrice(price: String)

    fun fillFirstItemWithDuration(durationLabel: String)

    fun fillFirstItemWithLowEmission(lowEmissionLabel: String?)

    fun getRouteCheapestPrice(routesCheapestPrice: String): String

    fun getRouteNoPrice(): String

    fun fillSecondItem(text: String)

    fun fillSecondItemWithCheapestPrice(price: String)

    fun fillSecondItemWithPrimaryPrice(price: String)

    fun fillSecondItemWithDuration(durationLabel: String)

    fun fillIcon(transportModeGroup: MultiPathTransportModeGroup, provider: CalvevelMultiPathProviderHolder)

    fun displayRatingItem(score: Double?)

    fun enableClickListener(enable: Boolean, routeWrapper: MultiPathOtherRouteWrapper)

    fun fillView(label: String?, totalRoutes: Int, displayBottomSeparator: Boolean)

    fun hideFirstItem()

    fun hideRatingItem()

    /**
     * With takeSpace true the item is hidden but keeps its layout space; with false it takes none.
     */
    fun hideSecondItem(takeSpace: Boolean)

}
