/*
 * Requests elevation data for a route given as an encoded polyline. Params holds the fixed
 * elevation URL and builds the JSON body. getRequest POSTs that body to the URL, and parseJson
 * maps the reply straight onto ElevationJson with the shared object mapper.
 */
package com.calvevel.services.requests

import com.calvevel.services.utils.calvevelObjectMapper
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.webservices.resource.json.elevation.ElevationJson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class GetElevationRequest(private val params: Params) : CalvevelRequestJson<ElevationJson>() {
    data class Params(
        val encodedPolyline: String
    ) {
        internal val urlWithParams: String get() = PlatformConfig.getUrlElevation()

        /**
         * Rebuilt on every read, so each getRequest call gets a fresh body; the payload is a
         * one-key object under "encoded_polyline", typed as UTF-8 JSON.
         */
        internal val body: RequestBody
            get() = JSONObject(mapOf(encodedPolylineKey to encodedPolyline)).toString()
                .toRequestBody(jsonMediaType)

        companion object {
            private const val charset = "UTF-8"
            private const val encodedPolylineKey = "encoded_polyline"
            private val jsonMediaType = "application/json;charset=$charset".toMediaTypeOrNull()
        }
    }

    override fun getRequest(): Request {
        return Request.Builder()
            .url(params.urlWithParams)
            .post(params.body)
            .build()
    }

    override fun parseJson(json: String, responseCode: Int): ElevationJson {
        return calvevelObjectMapper().readValue(json, ElevationJson::class.java)
    }
}
