/*
 * Looks up a banner by id and hands the view a copy with #TOWN# and #ZIP# filled in from the
 * location's address, or clears the view when no banner exists for the id. An address that is not
 * a town, street or street number retries with a fallback id and no location. Title, subtitle and
 * action label get upper-cased values, while the url gets lower-cased, hyphenated values with
 * accents removed.
 */
package com.calvevel.app.common.view

import androidx.annotation.VisibleForTesting
import com.calvevel.webservices.resource.json.config.CalvevelConfigBanner
import com.calvevel.webservices.resource.json.config.CalvevelConfigHelper
import com.calvevel.webservices.resource.model.dao.CalvevelAddress
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import java.text.Normalizer
import java.util.Locale

/**
 * Presenter of the view holder that displays a custom
 * banner configured through [CalvevelConfigHelper].
 */
class CalvevelConfigBannerPresenter(
    private val view: CalvevelConfigBannerView
) {

    /**
     * Because this is a var, tests can replace it before calling bind.
     */
    @VisibleForTesting
    var helper: CalvevelConfigHelper = CalvevelConfigHelper

    private fun hasUsableAddress(address: CalvevelAddress): Boolean {
        return address.isTown || address.isStreet || address.isStreetNumber
    }

    /**
     * Binds [CalvevelConfigBanner] for [bannerId].
     */
    fun bind(location: CalvevelLocation?, bannerId: String) {
        val banner = helper.getBanner(bannerId)
        if (banner != null) {
            // The fallback call passes a null location, so it recurses at most once, and if the
            // fallback id has no banner the view is cleared.
            if (location != null) {
                // the address must be at least a town, a street or a street number
                if (hasUsableAddress(location.address)) {
                    view.displayCalvevelConfigBanner(
                        fillPlaceholders(
                            banner,
                            location.address.postalCode,
                            location.address.town
                        )
                    )
                } else {
                    // if address is no usable, bind banner with an other id
                    bind(null, CalvevelConfigBannerHelper.ID_ADDRESS_NO_TOWN)
                }
            } else {
                // With no location both placeholders become empty, so "Offers in #TOWN#" ends up
                // as "Offers in" after trim.
                view.displayCalvevelConfigBanner(
                    fillPlaceholders(banner, "", "")
                )
            }
        } else {
            view.clearCalvevelConfigBanner()
        }
    }

    private fun fillPlaceholders(
        banner: CalvevelConfigBanner,
        zipCode: String,
        city: String
    ): CalvevelConfigBanner {
        // A null title, subtitle or action label becomes an empty string, while a null url stays
        // null.
        return banner.copy(
            title = fillTitlePlaceholders(banner.title, zipCode, city),
            subtitle = fillTitlePlaceholders(banner.subtitle, zipCode, city),
            actionLabel = fillTitlePlaceholders(banner.actionLabel, zipCode, city),
            url = fillUrlPlaceholders(banner.url, zipCode, city)
        )
    }

    companion object {
        private val diacriticsRegex = "\\p{InCombiningDiacriticalMarks}+".toRegex()

        private fun normalizeAccents(text: CharSequence): String {
            // NFD splits "É" into "E" plus a combining accent, which the regex then removes.
            return diacriticsRegex.replace(Normalizer.normalize(text, Normalizer.Form.NFD), "")
        }

        private fun fillTitlePlaceholders(
            title: String?,
            zipCode: String,
            city: String
        ): String {
            // "Saint Étienne" is inserted as "SAINT ÉTIENNE", so accents are kept in the text
            // fields.
            return title?.replace("#TOWN#", city.uppercase(Locale.FRANCE))
                ?.replace("#ZIP#", zipCode.uppercase(Locale.FRANCE))
                ?.trim() ?: ""
        }

        private fun fillUrlPlaceholders(url: String?,
                                        zipCode: String,
                                        city: String): String?
        {
            // "Saint Étienne" becomes "saint-étienne", then "saint-etienne" once the accents are
            // stripped.
            return url?.replace(
                "#TOWN#",
                normalizeAccents(
                    city.replace(" ", "-")
                        .lowercase(Locale.FRANCE)
                )
            )?.replace(
                "#ZIP#",
                normalizeAccents(
                    zipCode.replace(" ", "-")
                        .lowercase(Locale.FRANCE)
                )
            )?.trim()
        }
    }
}
