/*
 * Fetches points of interest for one or more rubrics inside a bounding box and parses them into a
 * LocationStore. Params assembles the query from the rubric ids, the box, a maximum count, a
 * box-extension flag and optional filters. Filters are sent only if setFilters runs before the URL
 * is read. Equality and hashing are overridden so that the mutable filters take part, and the
 * cache key is derived from them.
 */
package com.calvevel.services.requests

import com.calvevel.common.model.GeoBounds
import com.calvevel.common.model.GeoConstants
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.services.utils.UrlBuilder
import com.calvevel.webservices.resource.model.dao.CalvevelPoiFilter
import com.calvevel.webservices.resource.store.LocationStore
import okhttp3.Request
import java.util.Locale
import java.util.Objects

class GetPoisRequest(private val params: Params) : CalvevelRequestJson<LocationStore>() {

    data class Params @JvmOverloads constructor(
            val rubricId: String,
            val geoBounds: GeoBounds?,
            val extendBbox: Boolean,
            val max: Int = DEFAULT_MAX) {

        private var filters: Map<String, String>? = null

        /**
         * Several rubric ids are joined with commas into one path segment, e.g. ["a","b"] becomes
         * "a,b".
         */
        @JvmOverloads internal constructor(
                rubricIds: Array<String>,
                geoBounds: GeoBounds?,
                extendBbox: Boolean,
                max: Int = DEFAULT_MAX) : this(rubricIds.joinToString(","), geoBounds, extendBbox, max)

        /**
         * Derived from hashCode, so the key changes if setFilters is called after it has been
         * read.
         */
        val cacheKey: String
            get() = hashCode().toString()

        internal val urlWithParams: String
            get() {
                // A null or empty box falls back to GeoConstants.FRANCE, so a bbox is sent in
                // every case.
                val bounds = if (geoBounds != null && !geoBounds.isNullOrEmpty) geoBounds else GeoConstants.FRANCE
                val northEast = bounds.northEast
                val southWest = bounds.southWest
                // Locale.US keeps a dot as the decimal separator. Values are written south-west
                // then north-east, latitude before longitude, with five decimals, e.g. 48.9
                // becomes 48.90000.
                val bbox = String.format(
                        Locale.US,
                        "%.5f,%.5f,%.5f,%.5f",
                        southWest.latitude,
                        southWest.longitude,
                        northEast.latitude,
                        northEast.longitude)

                return UrlBuilder(PlatformConfig.getUrlPoisByRubric())
                        .appendPath(rubricId)
                        .appendQueryParameter("bbox", bbox)
                        .appendQueryParameter("max", max.toString())
                        .appendQueryParameter("extend_bbox", if (extendBbox) "1" else "0")
                        .appendQueryParameters(filters)
                        .toString()
            }

        companion object {

            const val DEFAULT_MAX = 30
        }

        fun setFilters(filters: List<CalvevelPoiFilter>) {
            // Each filter writes its own entries into the shared map. An empty list still stores
            // an empty map, which equals treats as different from no filters at all.
            val filterMap = HashMap<String, String>(filters.size)
            for (filter in filters) {
                filter.fillRequestParameters(filterMap)
            }

            this.filters = filterMap
        }

        override fun equals(other: Any?): Boolean {
            return other is Params && rubricId == other.rubricId && geoBounds == other.geoBounds &&
                    extendBbox == other.extendBbox && max == other.max && filters == other.filters
        }

        override fun hashCode(): Int {
            // Filters are mixed in separately because they are declared in the class body, outside
            // the data-class properties.
            return 31 * Objects.hash(rubricId, geoBounds, extendBbox, max) + (filters?.hashCode() ?: 0)
        }
    }

    override fun getRequest(): Request {
        return Request.Builder().url(params.urlWithParams).build()
    }

    override fun parseJson(json: String, responseCode: Int): LocationStore {
        return LocationStore.buildLocationStore(json, true)
    }

}
