/*
 * Fetches a VdeListJson for a bounding box. The URL is built by filling the PlatformConfig
 * template with the box corners, and the body is mapped with the shared object mapper.
 */
package com.calvevel.services.requests

import com.calvevel.common.model.GeoBounds
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.services.utils.calvevelObjectMapper
import com.calvevel.webservices.resource.json.vde.VdeListJson
import okhttp3.Request
import java.util.Locale

class GetVdeListRequest(private val params: Params) : CalvevelRequestJson<VdeListJson>() {

    data class Params(val boundingBox: GeoBounds) {

        val cacheKey: String
            get() = boundingBox.toString()

        /**
         * The four corner values fill the template's format specifiers in order: south-west
         * latitude and longitude, then north-east latitude and longitude. Locale.US keeps dots as
         * decimal separators.
         */
        internal val urlWithParams: String
            get() = String.format(
                    Locale.US,
                    PlatformConfig.getUrlVdeList(),
                    boundingBox.southWest.latitude,
                    boundingBox.southWest.longitude,
                    boundingBox.northEast.latitude,
                    boundingBox.northEast.longitude
            )
    }

    override fun getRequest(): Request {
        return Request.Builder().url(params.urlWithParams).build()
    }

    override fun parseJson(json: String, responseCode: Int): VdeListJson {
        return calvevelObjectMapper().readValue(json, VdeListJson::class.java)
    }

}
