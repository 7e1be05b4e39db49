/*
 * Maps one JSON feature onto its geometry, type, bounding-box numbers and properties, each null
 * when absent.
 */
package com.calvevel.webservices.resource.json.location

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown keys are skipped, not an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class FeatureJson(
    @JsonProperty("geometry") val geometry: GeometryJson?,
    @JsonProperty("type") val type: String?,
    @JsonProperty("bbox") val bbox: List<Double>?,
    @JsonProperty("properties") val properties: PropertiesJson?
)
