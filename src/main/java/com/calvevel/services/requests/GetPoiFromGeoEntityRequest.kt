/*
 * Fetches one point of interest by id and maps the body into a LocationJson with the shared object
 * mapper. Params builds the URL from the id plus either a rubric or an app context.
 */
package com.calvevel.services.requests

import com.calvevel.services.utils.PlatformConfig
import com.calvevel.services.utils.SpdTagId
import com.calvevel.services.utils.UrlBuilder
import com.calvevel.services.utils.calvevelObjectMapper
import com.calvevel.webservices.resource.json.location.LocationJson
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import okhttp3.Request

class GetPoiFromGeoEntityRequest(private val params: Params) : CalvevelRequestJson<LocationJson>() {

    data class Params @JvmOverloads internal constructor(
        val poiId: String,
        val rubricId: String? = null,
        val appId: String? = null
    ) {

        internal var location: CalvevelLocation? = null

        /**
         * Only poiId feeds the cache key, so two Params with the same id but different rubricId or
         * appId share a key.
         */
        val cacheKey: String
            get() = poiId

        internal val urlWithParams: String
            get() {
                val builder = UrlBuilder(PlatformConfig.getUrlPoiById())
                    .appendPath(poiId)
                    .appendQueryParameter("tagId", SpdTagId.SPD_DETAIL_GEOENTITY.name)

                // A rubric context takes precedence: appId is sent only when rubricId is null or
                // empty, e.g. rubricId "" with appId "x" yields contextAppId=x.
                if (rubricId.isNullOrEmpty()) {
                    builder.appendQueryParameter("contextAppId", appId)
                } else {
                    builder.appendQueryParameter("contextRubricId", rubricId)
                }

                return builder.toString()
            }

        /**
         * Throws IllegalArgumentException when the location has no uid. The stored location is
         * declared in the class body, so the generated equals and hashCode ignore it.
         */
        internal constructor(location: CalvevelLocation) : this(
                location.uid ?: throw IllegalArgumentException("location must be a poi with a uid"),
                location.rubricId,
                location.mainProvider) {
            this.location = location
        }
    }

    override fun getRequest(): Request {
        return Request.Builder().url(params.urlWithParams).build()
    }

    override fun parseJson(json: String, responseCode: Int): LocationJson {
        return calvevelObjectMapper().readValue(json, LocationJson::class.java)
    }
}
