/*
 * Jackson-bound model of a location search response holding addresses, a list of points of
 * interest, a store chain id, a viewport, a search hint and filters.
 */
package com.calvevel.webservices.resource.json.location

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.calvevel.webservices.resource.model.filters.PoiFilterJson

/**
 * Unknown keys are skipped, every property is nullable, and rubricId is marked deprecated.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class LocationStoreJson(
    @JsonProperty("addresses")
    val addresses: AddressesJson?,
    @JsonProperty("pois")
    val pois: List<LocationJson>?,
    @JsonProperty("rubric_id")
    @Deprecated("do not use")
    val rubricId: String?,
    @JsonProperty("store_chains_id")
    val storeChainsId: String?,
    @JsonProperty("viewport")
    val viewport: List<Double>?,
    @JsonProperty("search_hint")
    val searchHint: String?,
    @JsonProperty("filters")
    val filters: List<PoiFilterJson>?
)
