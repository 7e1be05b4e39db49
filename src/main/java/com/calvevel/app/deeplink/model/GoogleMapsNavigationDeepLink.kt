/*
 * Reads a Google Maps directions URL, setting arrival from daddr and departure from saddr. Each is
 * found by its own pattern, so the order of the parameters does not matter.
 */
package com.calvevel.app.deeplink.model

import java.util.regex.Pattern

class GoogleMapsNavigationDeepLink : BaseGoogleNavigationDeepLink {

    constructor(link: String) {
        val destinationMatcher = DESTINATION_PATTERN.matcher(link)
        if (destinationMatcher.find()) {
            arrival = BaseGoogleNavigationDeepLink.Companion.parseParameter(destinationMatcher.group(1))
        }

        val originMatcher = ORIGIN_PATTERN.matcher(link)
        if (originMatcher.find()) {
            departure = BaseGoogleNavigationDeepLink.Companion.parseParameter(originMatcher.group(1))
        }

    }

    companion object {
        private const val SCHEME_REGEX = "(?:https?:\\/\\/)?"
        private const val MAPS_HOST_REGEX = "maps\\.google\\.(?:com|fr)\\/maps\\?"

        // order of the parameters does not matter
        private val DESTINATION_PATTERN = Pattern.compile("^" + SCHEME_REGEX + MAPS_HOST_REGEX + "(?:(?!daddr).)*daddr=([^&@]+).*")
        /**
         * Each value stops at the first & or @, so "saddr=A@x&daddr=B" gives a departure from "A"
         * and an arrival from "B".
         */
        private val ORIGIN_PATTERN = Pattern.compile("^" + SCHEME_REGEX + MAPS_HOST_REGEX + "(?:(?!saddr).)*saddr=([^&@]+).*")

        fun isGoogleMapsNavigationDeepLink(link: String): Boolean {
            // Only daddr is required: a link with saddr alone is rejected, and one without saddr
            // leaves departure unset.
            return DESTINATION_PATTERN.matcher(link).matches()
        }
    }
}
