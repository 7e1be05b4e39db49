/*
 * The display side of a POI list row, driven by PoiListItemPresenter, with paired display and hide
 * calls for each optional part.
 */
package com.calvevel.app.pages.home.poilist

import com.calvevel.webservices.resource.model.dao.CalvevelAddress
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

interface PoiListItemView {
    fun displayNoAdditionalInfo(location: CalvevelLocation)
    fun displayRubric(rubric: String?)
    fun displayDefaultIllustration(location: CalvevelLocation)
    fun displayPreviewImage(location: CalvevelLocation, illustrationUrl: String)
    fun displayAddress(addr: CalvevelAddress)
    /**
     * Called only when maxNote is not -1.
     */
    fun displayReviews(averageNote: Double, maxNote: Int, numberOfReviews: Int)
    /**
     * Receives the Int result of LatLng.getDistanceTo between the current position and the POI.
     */
    fun displayDistance(distance: Int)
    /**
     * Null means the opening hours matched none of the presenter's prefixes.
     */
    fun displayOpenStatus(isOpen: Boolean?)
    fun displayKitchenType(location: CalvevelLocation, typeKitchen: String)
    fun displayBanner(hasPromo: Boolean)
    /**
     * Receives teasing text whose HTML italics have already been turned into bold.
     */
    fun fillTeasing(teasing: String)
    fun fillLabel(label: String, rating: String)
    /**
     * The color comes from RubricColorsHelper for the location's rubricId and may be null.
     */
    fun fillRubricColor(rubricColorStr: String?)
    fun select(select: Boolean)
    fun hideReviews()
    fun hideDistance()
    fun hideKitchenType()
    fun hideAddress()
    fun hideRubric()
    /**
     * Called from the presenter's onClick with the last bound location.
     */
    fun onPoiItemClick(location: CalvevelLocation)
}
