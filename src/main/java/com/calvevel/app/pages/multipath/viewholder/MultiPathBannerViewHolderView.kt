/*
 * Banner row contract. The presenter calls configureBanner with the wrapper's nullable route data,
 * reInitializeBanner for forced rebuilds, and showBanner or hideBanner on ad events.
 */
package com.calvevel.app.pages.multipath.viewholder

import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute

interface MultiPathBannerViewHolderView {
    fun configureBanner(
        departureLocation: CalvevelLocation?,
        arrivalLocation: CalvevelLocation?,
        route: CalvevelMultiPathRoute?,
        modeSelect: String?
    )

    fun hideBanner()

    fun showBanner()

    fun reInitializeBanner()
}
