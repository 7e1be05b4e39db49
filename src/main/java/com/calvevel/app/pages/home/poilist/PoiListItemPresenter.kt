/*
 * Holds the display logic for one row of a POI list and drives a PoiListItemView with it. onBind
 * fills the row's parts: label, teasing, banner, illustration, kitchen type or rubric, address,
 * open status, reviews, rubric color and selection. It then keeps the location. onClick and
 * onMyLocationBound act on that kept location, so before the first bind they do nothing or only
 * hide the distance. The text checks rely on French label prefixes held in the companion object.
 */
package com.calvevel.app.pages.home.poilist

import androidx.annotation.VisibleForTesting
import com.calvevel.common.model.LatLng
import com.calvevel.utils.TextFormatUtil
import com.calvevel.webservices.resource.json.rubrics.RubricColorsHelper
import com.calvevel.webservices.resource.model.dao.CalvevelAdditionnalInfos
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.CalvevelLocationReviews

class PoiListItemPresenter(private val view: PoiListItemView) {
    /**
     * The last location passed to onBind, or null until the first bind.
     */
    @VisibleForTesting
    var location: CalvevelLocation? = null

    @VisibleForTesting
    fun bindWithAdditionalInfo(location: CalvevelLocation, additionnalInfos: CalvevelAdditionnalInfos, rubricLabel: Boolean) {
        manageTeasingDisplay(additionnalInfos)
        view.displayBanner(additionnalInfos.hasPromo)
        manageIllustration(location)
        manageKitchenType(location, additionnalInfos, rubricLabel)
    }

    @VisibleForTesting
    fun bindWithoutAdditionalInfo(location: CalvevelLocation, rubricLabel: Boolean) {
        view.displayNoAdditionalInfo(location)

        if (rubricLabel) {
            view.displayRubric(location.rubricLabel)
        } else {
            view.hideRubric()
        }
    }

    @VisibleForTesting
    fun manageIllustration(location: CalvevelLocation) {
        val illustrationUrl = location.illustrationUrl
        // A null or empty URL goes to the default illustration, so the view never receives an
        // empty URL from here.
        if (illustrationUrl != null && !illustrationUrl.isEmpty()) {
            view.displayPreviewImage(location, illustrationUrl)
        } else {
            view.displayDefaultIllustration(location)
        }
    }

    @VisibleForTesting
    fun manageKitchenType(location: CalvevelLocation, additionnalInfos: CalvevelAdditionnalInfos, rubricLabel: Boolean) {
        val prestations = additionnalInfos.prestations

        // Kitchen type takes the rubric's place: the rubric is shown or hidden only when
        // prestations lack the prefix. Example: "Types de cuisine : Italienne" loses the prefix
        // once and is trimmed at both ends, giving "Italienne".
        if (prestations?.startsWith(kitchenTypePrefix) == true) {
            view.displayKitchenType(location, prestations.replaceFirst(kitchenTypePrefix, "").trim { it <= ' ' })
        } else {
            view.hideKitchenType()
            if (rubricLabel) {
                view.displayRubric(location.rubricLabel)
            } else {
                view.hideRubric()
            }
        }
    }

    @VisibleForTesting
    fun manageOpeningHours(location: CalvevelLocation) {
        val openingHours = location.openingHours
        val openStatus: Boolean?
        openStatus = when {
            openingHours?.startsWith(openLabel) == true -> true
            openingHours?.startsWith(opensLabel) == true -> false
            openingHours?.startsWith(closedLabel) == true -> false
            else -> null
        }

        view.displayOpenStatus(openStatus)
    }

    @VisibleForTesting
    fun manageReviews(calvevelLocationReviews: CalvevelLocationReviews) {
        // A maxNote of -1 marks reviews as missing and hides their block.
        if (calvevelLocationReviews.maxNote != -1) {
            view.displayReviews(calvevelLocationReviews.averageNote, calvevelLocationReviews.maxNote, calvevelLocationReviews.numberOfReviews)
        } else {
            view.hideReviews()
        }
    }

    @VisibleForTesting
    fun manageTeasingDisplay(additionnalInfos: CalvevelAdditionnalInfos) {
        view.fillTeasing(TextFormatUtil.replaceHtmlItalicWithBold(additionnalInfos.teasing))
    }

    /**
     * Each part is either displayed or hidden, so rebinding a reused row to another location
     * overwrites everything. The location is stored last.
     */
    fun onBind(location: CalvevelLocation, withAddress: Boolean, withRubric: Boolean, isSelected: Boolean) {
        view.fillLabel(location.label, location.rating)

        val additionnalInfos = location.additionnalInfos
        if (additionnalInfos != null) {
            bindWithAdditionalInfo(location, additionnalInfos, withRubric)
        } else {
            bindWithoutAdditionalInfo(location, withRubric)
        }

        if (withAddress) {
            view.displayAddress(location.address)
        } else {
            view.hideAddress()
        }

        manageOpeningHours(location)
        manageReviews(location.calvevelLocationReviews)
        view.fillRubricColor(RubricColorsHelper.getColor(location.rubricId))
        view.select(isSelected)
        this.location = location
    }

    fun onClick() {
        // The method reference runs only when a location has been bound.
        location?.let(view::onPoiItemClick)
    }

    fun onMyLocationBound(myLocation: LatLng?) {
        // The distance needs both a current position and a bound location; if either is missing,
        // it is hidden.
        if (myLocation != null) {
            location?.let {
                view.displayDistance(myLocation.getDistanceTo(it.coordinate))
            } ?: view.hideDistance()
        } else {
            view.hideDistance()
        }
    }

    /**
     * Prefixes compared with the openingHours and prestations text. Changing their wording changes
     * which rows get an open status or a kitchen type.
     */
    companion object {
        private const val openLabel = "Ouvert"
        private const val opensLabel = "Ouvre"
        private const val closedLabel = "Fermé"
        private const val kitchenTypePrefix = "Types de cuisine :"
    }
}
