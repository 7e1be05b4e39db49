/*
 * Wraps optional departure, arrival, route and mode data for an ad-banner list item. Any two
 * banner wrappers compare equal, so equality-based lists treat every banner as the same item.
 */
package com.calvevel.app.pages.multipath.wrapper

import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute

class MultiPathBannerWrapper(
    val departureLocation: CalvevelLocation?,
    val arrivalLocation: CalvevelLocation?,
    val route: CalvevelMultiPathRoute?,
    var isStillLoading: Boolean,
    val modeSelect: String?
) : MultiPathObjectWrapper() {

    override val itemType: ItemType get() = ItemType.AD_BANNER

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MultiPathBannerWrapper) return false

        // Fields are ignored, so a changed route or loading flag never makes two banners differ.
        return true
    }

    override fun toString(): String {
        return "MultiPathBannerWrapper"
    }

    var forceBanner = true
}
