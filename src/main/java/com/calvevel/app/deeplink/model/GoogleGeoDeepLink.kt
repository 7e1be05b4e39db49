/*
 * Reads a geo: or loc: URI into the shared Google geo fields. The leading lat,lon pair sets
 * latLng, and the optional query string after "?" sets query, label and zoom. Each parameter is
 * handled on its own, so one that fails to parse is skipped without affecting the others.
 */
package com.calvevel.app.deeplink.model

import com.calvevel.common.model.LatLng
import java.util.regex.Pattern

class GoogleGeoDeepLink : BaseGoogleGeoDeepLink {

    constructor(link:String) {
        val matcher = GEO_URI_PATTERN.matcher(link)
        if (matcher.find()) {
            val latitude = matcher.group(1).toDouble()
            val longitude = matcher.group(2).toDouble()
            // A zero in either coordinate leaves latLng unset, so "geo:0,0?q=Paris" carries only
            // the query.
            if (latitude != 0.0 && longitude != 0.0) {
                latLng = LatLng(latitude, longitude)
            }
            if (link.contains(CONFIG_SEPARATOR)) {
                // Only the text between the first and second "?" is read.
                val paramString = link.split(("\\" + CONFIG_SEPARATOR).toRegex())[1]
                val queryParams = paramString.split(PARAM_SEPARATOR.toRegex())
                for (queryParam in queryParams) {
                    // The key is the parameter's first character, and substring(2) skips it and
                    // the "=", so only the one-letter keys q and z count; an empty parameter
                    // throws and is skipped.
                    val key = queryParam.firstOrNull()
                    try {
                        val value = BaseGoogleGeoDeepLink.Companion.parseParameter(queryParam.substring(2))
                                ?: continue
                        if (key == QUERY_KEY) {
                            val labelMatcher = QUERY_LABEL_PATTERN.matcher(value)
                            // "48.85,2.35(Tower)" splits into query "48.85,2.35" and label
                            // "Tower"; any other value is kept whole as the query.
                            if (labelMatcher.find()) {
                                query = labelMatcher.group(1)
                                label = labelMatcher.group(2)
                            } else {
                                query = value
                            }
                        } else if (key == ZOOM_KEY) {
                            zoom = value.toDouble()
                        }
                    } catch (e: Exception) {
                        // wrong deep link
                    }

                }
            }
        }
    }

    companion object {
        private val GEO_URI_PATTERN = Pattern.compile("^(?:geo|loc):([-\\.0-9]+),([-\\.0-9]+).*")
        private val QUERY_LABEL_PATTERN = Pattern.compile("([-\\.0-9]+,[-\\.0-9]+)\\((.+)\\)")

        private const val CONFIG_SEPARATOR = "?"
        private const val PARAM_SEPARATOR = "&"

        private const val QUERY_KEY = 'q'
        private const val ZOOM_KEY = 'z'

        fun isGoogleGeoDeepLink(link: String): Boolean {
            return GEO_URI_PATTERN.matcher(link).matches()
        }
    }
}
