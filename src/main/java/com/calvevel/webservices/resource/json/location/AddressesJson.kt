/*
 * Holds the type string and a list of address features read from JSON, and either is null when its
 * key is absent.
 */
package com.calvevel.webservices.resource.json.location

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class AddressesJson(
    @JsonProperty("type") val type: String?,
    @JsonProperty("features") val features: List<FeatureJson>?
)
