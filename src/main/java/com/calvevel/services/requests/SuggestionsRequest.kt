/*
 * Builds the HTTP request for a suggestions lookup and turns its JSON reply into a
 * SuggestionStore. Params holds the query options and renders them into a URL on each access.
 * getRequest uses that URL, and parseJson reads the reply body.
 */
package com.calvevel.services.requests

import com.fasterxml.jackson.module.kotlin.jacksonTypeRef
import com.calvevel.common.model.GeoBounds
import com.calvevel.common.model.GeoConstants
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.services.utils.UrlBuilder
import com.calvevel.services.utils.calvevelObjectMapper
import com.calvevel.webservices.resource.store.SuggestionStore
import okhttp3.Request

/**
 * Buildable request to get suggestions.
 */
class SuggestionsRequest(private val params: Params) : CalvevelRequestJson<SuggestionStore>() {

    /**
     * The builder defaults to GET. The URL is rebuilt from params here, so
     * PlatformConfig.urlSuggestion is read at this moment.
     */
    override fun getRequest(): Request =
        Request.Builder()
            .url(params.urlWithParams)
            .build()

    /**
     * The response code is not consulted. jacksonTypeRef infers its target type from the declared
     * return type.
     */
    override fun parseJson(json: String, responseCode: Int): SuggestionStore {
        return calvevelObjectMapper().readValue(json, jacksonTypeRef())
    }

    data class Params @JvmOverloads constructor(
            private val query: String,
            private val filter: Filter? = null,
            private val boundingBox: String = franceBoundingBox,
            private val fromMicro: Boolean = false,
            private val maxResults: Int = defaultMaxResults) {
        
        /**
         * Turns the GeoBounds into its string form at the given zoom, while fromMicro and
         * maxResults keep their defaults.
         */
        constructor(query: String, filter: Filter? = null, boundingBox: GeoBounds, zoom: Double) : this(query, filter, boundingBox.getBoundingBoxString(zoom))

        internal val urlWithParams: String
            get() = UrlBuilder(PlatformConfig.urlSuggestion)
                .appendQueryParameter("q", query)
                .appendQueryParameter("f", filter?.name)
                .appendQueryParameter("microphone", if (fromMicro) "yes" else "no")
                .apply {
                    // An empty string drops bbox entirely, e.g. boundingBox = "" yields a URL with
                    // no bbox parameter.
                    if (boundingBox.isNotEmpty())
                        appendQueryParameter("bbox", boundingBox)
                }
                .apply {
                    // Zero or negative values omit max_results, while the default of 10 sends
                    // max_results=10.
                    if (maxResults > 0)
                        appendQueryParameter("max_results", maxResults)
                }
                .toString()
        
        /**
         * Constant names are sent verbatim as the f value, so renaming one changes the request.
         */
        enum class Filter {
            all,
            places
        }

        companion object {
            private const val defaultMaxResults = 10
            /**
             * Computed once, when the companion is initialized, from the France bounds at zoom
             * 4.0.
             */
            private val franceBoundingBox = GeoConstants.FRANCE.getBoundingBoxString(4.0)
        }
    }
}
