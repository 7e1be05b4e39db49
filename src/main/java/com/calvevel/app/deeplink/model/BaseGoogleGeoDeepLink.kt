/*
 * Shared base for Google geo links: module code fills query, coordinates, zoom and label, and
 * every subclass reports the GOOGLE_GEO type.
 */
package com.calvevel.app.deeplink.model

import com.calvevel.common.model.LatLng
import java.net.URLDecoder

abstract class BaseGoogleGeoDeepLink : DeepLink {

    var query: String? = null
        internal set

    var latLng: LatLng? = null
        internal set

    var zoom: Double? = null
        internal set

    var label: String? = null
        internal set

    @DeepLink.Type
    override val type: Int
        get() = DeepLink.GOOGLE_GEO

    companion object {

        /**
         * URL-decodes as UTF-8. Null input gives null, and any exception thrown by decoding is
         * swallowed and also gives null.
         */
        internal fun parseParameter(param: String?): String? {
            var output: String? = null
            if (param != null) {
                try {
                    output = URLDecoder.decode(param, "UTF-8")
                } catch (ignored: Exception) {
                }

            }
            return output
        }
    }
}
