/*
 * Builds a GET request that searches locations from free text, and turns the JSON reply into a
 * LocationStore. Params holds the search inputs, and getRequest asks Params.getUrlWithParams for
 * the URL. That URL carries the text, the filter, a tag id and a bounding box, plus the details of
 * a picked suggestion when there is one. parseJson passes the raw body to
 * LocationStore.buildLocationStore. FilterType limits the filter argument to the four companion
 * constants, and cacheKey folds most of the inputs into one string for caching.
 */
package com.calvevel.services.requests

import androidx.annotation.StringDef
import com.calvevel.common.model.GeoBounds
import com.calvevel.common.model.GeoConstants
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.services.utils.SpdTagId
import com.calvevel.services.utils.UrlBuilder
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.json.Suggestion
import com.calvevel.webservices.resource.store.LocationStore
import kotlin.jvm.JvmOverloads
import okhttp3.Request
import java.util.Locale

/**
 * This request gets all information about a location in Calvevel backend
 */
class GetLocationByQueryRequest(private val params: Params) : CalvevelRequestJson<LocationStore>() {

    /**
     * Only the URL is set, so the OkHttp builder keeps its default GET method and sends no body.
     */
    override fun getRequest(): Request =
        Request.Builder()
            .url(params.getUrlWithParams())
            .build()

    /**
     * Parameters for [GetLocationByQueryRequest]
     *
     * @param suggestion non-nullable only if the origin of [searchedText] is a suggestion
     */
    data class Params @JvmOverloads constructor(
        private val searchedText: String,
        private val geoBounds: GeoBounds?,
        private val extendsBoundingBox: Boolean,
        private val isForRoute: Boolean,
        @FilterType private val filter: String = POI_XOR_ADDRESS,
        private val suggestion: Suggestion? = null,
        private val favoriteCountry: Int? = null
    ) {
        // Logs every new Params at debug level through the data class toString, which prints all
        // constructor properties, including the searched text.
        init {
            Logger.d(" LocationParams : $this")
        }

        companion object {
            /**
             * The labels are sent verbatim as the suggest_type value.
             */
            private const val addressLabel = "Adresse"
            private const val poiLabel = "POI"
            private const val rubricLabel = "Rubrique"
            private const val storeChainLabel = "Enseigne"
            private const val favoritesLabel = "Favoris"

            private const val subtypeKey = "subtype"
            private const val subtypeKeyAddress = "subtype"
            private const val subtypeKeyRubric = "subtype"
            private const val storeChainIdKey = "storechain_id"

            /**
             * This placeholder is sent in place of a value that does not apply, such as rank or
             * length for history entries.
             */
            private const val emptyValue = "vide"
            private const val emptyRankValue = "vide"

            private const val falseValue = "false"
            private const val trueValue = "true"
        }

        // Maps a suggestion type to its suggest_type label, and the three favorites types share
        // one label. Any type not listed, localHistory among them, gives "unknown", which is why
        // getUrlWithParams passes histType for history entries.
        private fun suggestTypeLabel(type: Suggestion.Type): String =
            when (type) {
                Suggestion.Type.poi -> poiLabel
                Suggestion.Type.address -> addressLabel
                Suggestion.Type.rubric -> rubricLabel
                Suggestion.Type.store_chain -> storeChainLabel
                Suggestion.Type.favoritesHome, Suggestion.Type.favoritesWork, Suggestion.Type.favoritesOther -> favoritesLabel
                else -> "unknown"
            }

        // Gives the suggest_id value: store chains get "storechain_id", favorites get the "vide"
        // placeholder, and unlisted types get "unknown".
        private fun suggestIdKey(type: Suggestion.Type): String =
            when (type) {
                Suggestion.Type.poi -> subtypeKey
                Suggestion.Type.address -> subtypeKey
                Suggestion.Type.rubric -> subtypeKey
                Suggestion.Type.store_chain -> storeChainIdKey
                Suggestion.Type.favoritesHome, Suggestion.Type.favoritesWork, Suggestion.Type.favoritesOther -> emptyValue
                else -> "unknown"
            }

        /**
         * Returns a key value that can be used for caching mechanism
         */
        val cacheKey: String get() =
            (
                31 * (
                    31 * (
                        31 * (
                            31 * (
                                31 * searchedText.hashCode() + (geoBounds?.hashCode() ?: 0)
                                ) + filter.hashCode()
                            ) + (suggestion?.hashCode() ?: 0)
                        ) + (favoriteCountry ?: 0)
                    ) + if (extendsBoundingBox) 1 else 0
                ).toString()

        /**
         * @return the Url depending on the [Params]
         */
        @Suppress("ComplexMethod", "NestedBlockDepth")
        internal fun getUrlWithParams(): String {
            // extend_bbox is sent as "1" or "0", and tagid picks the itinerary tag name when the
            // search serves a route.
            val builder = UrlBuilder(PlatformConfig.getUrlLocationByQuery())
                .appendQueryParameter("loc_format", "geojson")
                .appendQueryParameter("q", searchedText)
                .appendQueryParameter("extend_bbox", if (extendsBoundingBox) "1" else "0")
                .appendQueryParameter("f", filter)
                .appendQueryParameter("tagid", if (isForRoute) SpdTagId.SPD_RESPONSE_SEARCH_ITINERARY.name else SpdTagId.SPD_RESPONSE_SEARCH.name)

            if (searchedText.isNotEmpty()) {
                builder.appendQueryParameter("q", searchedText)
            } else {
                builder.appendQueryParameterEmpty("q")
            }

            // Null bounds, or bounds reporting isNullOrEmpty, fall back to GeoConstants.FRANCE, so
            // the bbox parameter is sent on every request.
            val geoBoundsOrDefault = if (geoBounds != null && !geoBounds.isNullOrEmpty) geoBounds else GeoConstants.FRANCE

            // Set the bbox param in the builder
            val southWest = geoBoundsOrDefault.southWest
            val northEast = geoBoundsOrDefault.northEast
            // Locale.US keeps a dot as the decimal mark, since commas already separate the four
            // numbers. The order is south-west latitude, south-west longitude, north-east
            // latitude, north-east longitude, each with five decimals, so 48.8566 becomes
            // 48.85660.
            val bbox = String.format(Locale.US, "%.5f,%.5f,%.5f,%.5f", southWest.latitude, southWest.longitude, northEast.latitude, northEast.longitude)
            builder.appendQueryParameter("bbox", bbox)

            // Set the suggestion specific params in the builder
            suggestion?.let {
                val isLocalHistory = suggestion.type == Suggestion.Type.localHistory
                val inputChars = suggestion.inputChars
                // Spaces are removed only to test whether anything real was typed. For "ab c",
                // suggest_char is still 4 because it uses the raw length, while input made only of
                // spaces sends "vide".
                val normalizedInput = if (inputChars.isNotEmpty()) inputChars.replace(" ", "") else inputChars
                // History entries report the type they were saved with, not localHistory.
                val type = if (isLocalHistory) suggestion.histType else suggestion.type

                // Rank and character count are sent only for suggestions picked while typing and
                // not from history; otherwise both fall back to "vide".
                builder
                    .appendQueryParameter("suggest_type", suggestTypeLabel(type))
                    .appendQueryParameter("suggest_id", suggestIdKey(type))
                    .appendQueryParameter("suggest_hist", if (isLocalHistory) trueValue else falseValue)
                    .appendQueryParameter("suggest_rank", if (inputChars.isNotEmpty() && !isLocalHistory) suggestion.rank.toString() else emptyRankValue)
                    .appendQueryParameter("suggest_char", if (normalizedInput.isNotEmpty() && !isLocalHistory) inputChars.length.toString() else emptyValue)
            }
            // The parameter is left out only when favoriteCountry is null, so a value of 0 is
            // still sent.
            if (favoriteCountry != null) {
                builder.appendQueryParameter("favorite_country", "$favoriteCountry")
            }
            return builder.toString()
        }
    }

    /**
     * Parse a Json document to return a [LocationStore]
     *
     * @param json Json representation of a location
     * @param responseCode the response code
     * @return A [LocationStore] parsed from the Json.
     */
    @Throws(Exception::class)
    override fun parseJson(json: String, responseCode: Int): LocationStore =
        LocationStore.buildLocationStore(json)

    @Suppress("ktlint:experimental:spacing-between-declarations-with-annotations")
    @Retention(AnnotationRetention.BINARY)
    @StringDef(ADDRESS, POI, POI_XOR_ADDRESS, PLACES)
    annotation class FilterType

    /**
     * These are the values allowed for the "f" query parameter, and POI_XOR_ADDRESS is the default
     * in Params.
     */
    companion object {
        const val ADDRESS = "address"
        const val POI = "poi"
        const val POI_XOR_ADDRESS = "poi_xor_address"
        const val PLACES = "places"
    }
}
