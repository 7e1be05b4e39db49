/*
 * Parses location-search JSON into a LocationStore holding locations, a viewport around them and
 * optional filter and rubric data. One builder reads a plain array of locations and keeps only
 * those the caller's BoundingBoxFilter accepts. The other reads a store object with POIs,
 * addresses, a viewport and metadata, and merges the POIs and addresses through getLocations. Both
 * builders compute the viewport from the kept locations when the JSON gives none.
 */
package com.calvevel.webservices.resource.store

import com.fasterxml.jackson.core.type.TypeReference
import com.calvevel.common.model.GeoBounds
import com.calvevel.services.utils.calvevelObjectMapper
import com.calvevel.webservices.resource.json.location.LocationJson
import com.calvevel.webservices.resource.json.location.LocationStoreJson
import com.calvevel.webservices.resource.json.location.RubricJson
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.CalvevelPoiFilter
import com.calvevel.webservices.resource.utils.GeoBoundsUtils
import java.io.IOException
import java.util.Locale

data class LocationStore(
    val calvevelLocations: List<CalvevelLocation>,
    val viewPort: GeoBounds,
    val calvevelPoiFilters: List<CalvevelPoiFilter> = emptyList(),
    val isFromLocatedSearch: Boolean = false,
    val rubricId: String? = null,
    val rubric: List<RubricJson>? = null,
    val storeChainsId: String? = null,
) {

    companion object {
        // Addresses are sorted before the other locations.
        @JvmField
        val COMPARATOR: Comparator<CalvevelLocation> = Comparator { location, other ->
            when {
                location.isAddress == other.isAddress -> 0
                location.isAddress -> -1
                other.isAddress -> 1
                else -> 0
            }
        }

        private fun getLocations(locationStoreJson: LocationStoreJson): List<CalvevelLocation> {
            // A missing pois list or addresses list becomes an empty list, so either part may be
            // absent from the JSON.
            val pois = locationStoreJson.pois?.map { CalvevelLocation(it) }.orEmpty()
            val addresses = locationStoreJson.addresses?.features?.map { CalvevelLocation(it) }.orEmpty()
            // A single address gets the POIs attached to it instead of being listed beside them.
            return if (addresses.size == 1) {
                addresses.first().apply {
                    fillAddressWithPoi(pois)
                }.let { listOf(it) }
            } else {
                // union drops any location equal to an earlier one and keeps insertion order; the
                // stable sort then moves addresses first while keeping each group's order, so
                // addresses A1, A2 and POIs P1 give A1, A2, P1.
                addresses.union(pois).sortedWith(COMPARATOR)
            }
        }

        @Throws(IOException::class)
        fun buildLocationStore(json: String, boundingBoxFilter: BoundingBoxFilter): LocationStore {

            val locationsJson: List<LocationJson> =
                calvevelObjectMapper().readValue(json, object : TypeReference<List<LocationJson>>() {})
            // The filter sees the raw coordinates before conversion, so rejected entries are never
            // turned into CalvevelLocation.
            val locations = locationsJson.asSequence()
                .filter { boundingBoxFilter.filterLocation(it.lat, it.lng) }
                .map { CalvevelLocation(it) }
                .toList()

            // The viewport covers only the locations that passed the filter.
            return LocationStore(locations, GeoBoundsUtils.getGeoBoundsForLocations(locations))
        }

        @Throws(IOException::class)
        fun buildLocationStore(json: String, retrieveFilters: Boolean = false): LocationStore {
            val locationStoreJson = calvevelObjectMapper().readValue(json, LocationStoreJson::class.java)
            val isFromLocatedSearch: Boolean = locationStoreJson.searchHint?.lowercase(Locale.FRANCE) == "located"
            val locations = getLocations(locationStoreJson)
            // A viewport is used only when it has exactly four values, whose corners come from
            // indices 1,0 and 3,2; a null viewport or any other size, such as three values, falls
            // back to the bounds of the merged locations.
            val viewPort = locationStoreJson.viewport.takeIf { (it?.size ?: 0) == 4 }
                ?.let { GeoBounds.Builder().addPoint(it[1], it[0]).addPoint(it[3], it[2]).build() }
                ?: GeoBoundsUtils.getGeoBoundsForLocations(locations)

            val rubricId = locationStoreJson.rubricId
            // This is null when pois is absent; otherwise it holds only the POIs' non-null
            // rubrics.
            val rubricsJson = locationStoreJson.pois?.mapNotNullTo(ArrayList()) { it.rubric }
            val storeChainsId = locationStoreJson.storeChainsId

            // Filters are read only when retrieveFilters is set, and entries for which
            // createPoiFilter returns null are dropped; the result is an empty list rather than
            // null.
            val poiFilters = (if (retrieveFilters) locationStoreJson.filters else null)
                ?.mapNotNullTo(ArrayList()) { CalvevelPoiFilter.createPoiFilter(it) }.orEmpty()
                .toMutableList()

            return LocationStore(
                locations, viewPort, poiFilters, isFromLocatedSearch,
                rubricId, rubricsJson, storeChainsId
            )
        }
    }

    fun interface BoundingBoxFilter {
        fun filterLocation(lat: Double, lng: Double): Boolean
    }
}
