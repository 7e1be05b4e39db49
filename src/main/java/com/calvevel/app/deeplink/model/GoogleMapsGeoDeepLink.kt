/*
 * Reads a maps.google.com or maps.google.fr URL and takes its q parameter. It stores coordinates
 * with an optional label, or else the whole value as a free-text query.
 */
package com.calvevel.app.deeplink.model

import com.calvevel.common.model.LatLng
import java.util.regex.Pattern

class GoogleMapsGeoDeepLink : BaseGoogleGeoDeepLink {

    constructor(link: String) {
        val matcher = MAPS_URL_PATTERN.matcher(link)
        if (matcher.find()) {
            val param = matcher.group(1)
            val decodedParam = BaseGoogleGeoDeepLink.Companion.parseParameter(param)
            decodedParam?.let {
                val coordsMatcher = COORDINATES_PATTERN.matcher(it)
                // "48.85,2.35 (Tower)" gives latitude 48.85, longitude 2.35 and label "Tower", and
                // without the bracket the label is null; a null from parseParameter leaves every
                // field unset.
                if (coordsMatcher.find()) {
                    val latitude = coordsMatcher.group(1).toDouble()
                    val longitude = coordsMatcher.group(2).toDouble()
                    latLng = LatLng(latitude, longitude)
                    label = coordsMatcher.group(3)
                } else {
                    query = it
                }
            }
        }
    }

    companion object {
        private const val SCHEME_REGEX = "(?:https?:\\/\\/)?"
        private const val LABEL_SUFFIX_REGEX = "(?:\\s?\\(([^\\)]+)\\))?"

        /**
         * The text before q= may not contain the letter q, a leading "loc:" is dropped, and the
         * value ends at the next &.
         */
        private val MAPS_URL_PATTERN = Pattern.compile("^" + SCHEME_REGEX + "maps\\.google\\.(?:com|fr)\\/maps\\?(?:[^q]*)q=(?:loc:)?([^&]+).*")
        private val COORDINATES_PATTERN = Pattern.compile("([-\\.0-9]+),([-\\.0-9]+)$LABEL_SUFFIX_REGEX")

        fun isGoogleMapsDeepLink(link: String): Boolean {
            return MAPS_URL_PATTERN.matcher(link).matches()
        }
    }
}
