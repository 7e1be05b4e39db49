/*
 * Describes one member geometry: its type name and its coordinates as a flat list of doubles.
 */
package com.calvevel.webservices.resource.json.location

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class GeometriesJson(
    @JsonProperty("type") val type: String?,
    @JsonProperty("coordinates") val coordinates: List<Double>?
)
