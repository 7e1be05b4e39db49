/*
 * Sends a GET to a URL supplied by the caller and maps the JSON body to LocationCompleteTabJson
 * with the shared object mapper; Params passes the URL through unchanged and uses its hash code as
 * the cache key.
 */
package com.calvevel.services.requests

import com.calvevel.services.utils.calvevelObjectMapper
import com.calvevel.webservices.resource.json.location.blocks.LocationCompleteTabJson
import java.io.IOException
import okhttp3.Request

class GetPoiFromGeoEntityCompleteRequest(private val params: Params) : CalvevelRequestJson<LocationCompleteTabJson>() {

    override fun getRequest(): Request =
        Request.Builder()
                .url(params.urlWithParams)
                .build()

    @Throws(IOException::class)
    override fun parseJson(json: String, responseCode: Int): LocationCompleteTabJson {
        // The !! throws NullPointerException if the mapper returns null, as it does for a literal
        // null body.
        return calvevelObjectMapper().readValue(json, LocationCompleteTabJson::class.java)!!
    }

    data class Params(private val url: String) {
        val cacheKey: String
            get() = url.hashCode().toString()
        internal val urlWithParams: String
            get() = url
    }

}
