/*
 * Requests an ad description for one placement and a set of app ids and parses it into a
 * CalvevelVdeAppNexus. Params picks the placement id from PlatformConfig according to vdeLocation,
 * which the IntDef limits to HOME or ADDRESS_CARD. It then adds fixed app, size and format values,
 * the joined app ids and the user agent.
 */
package com.calvevel.services.requests

import androidx.annotation.IntDef
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.services.utils.UrlBuilder
import com.calvevel.services.utils.calvevelObjectMapper
import com.calvevel.webservices.resource.json.vde.CalvevelVdeAppNexus
import okhttp3.Request

class GetVdeAppNexusRequest(private val params: Params) : CalvevelRequestJson<CalvevelVdeAppNexus>() {

    data class Params(
            val adID: String,
            val appIds: List<String>,
            @param:VDELocation @get:VDELocation val vdeLocation: Int) {

        @IntDef(HOME, ADDRESS_CARD)
        internal annotation class VDELocation

        /**
         * adID is not part of the key. The key is the list's string form followed by the location,
         * e.g. [a, b] and 1 give "[a, b]1".
         */
        val cacheKey: String
            get() = "" + appIds + vdeLocation

        internal val urlWithParams: String
            get() {
                val appNexusVdeId: String
                // Any value other than 1 or 2 reaches the else branch and throws when the URL is
                // read, not when Params is built.
                when (vdeLocation) {
                    HOME -> appNexusVdeId = PlatformConfig.getAppNexusVdeHomeId()
                    ADDRESS_CARD -> appNexusVdeId = PlatformConfig.getAppNexusVdeAddressId()
                    else -> throw IllegalArgumentException("vdeLocation must be valid (in VDELocation int def) but is $vdeLocation")
                }

                return UrlBuilder(PlatformConfig.getUrlAppNexusVde())
                        .appendQueryParameter("id", appNexusVdeId)
                        .appendQueryParameter("appid", APP_ID)
                        .appendQueryParameter("size", SIZE)
                        .appendQueryParameter("format", FORMAT)
                        .appendQueryParameter("kw_vde", appIds.joinToString(","))
                        .appendQueryParameter("ua", CalvevelWebServiceManager.getUserAgent())
                        .toString()
            }

        companion object {
            const val HOME = 1
            const val ADDRESS_CARD = 2

            private const val APP_ID = "com.calvevel.app"
            private const val SIZE = "1x1"
            private const val FORMAT = "json"
        }
    }

    override fun getRequest(): Request {
        return Request.Builder().url(params.urlWithParams).build()
    }

    override fun parseJson(json: String, responseCode: Int): CalvevelVdeAppNexus {
        // An empty body, or a JSON null, yields an empty CalvevelVdeAppNexus instead of a parse
        // failure.
        return if (json.isEmpty())
            CalvevelVdeAppNexus(null, null)
        else
            calvevelObjectMapper().readValue(json, CalvevelVdeAppNexus::class.java) ?: CalvevelVdeAppNexus(null, null)
    }

}
