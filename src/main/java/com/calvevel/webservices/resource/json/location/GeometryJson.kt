/*
 * Groups a typed geometry with its member geometries; FeatureJson holds one of these as its
 * geometry.
 */
package com.calvevel.webservices.resource.json.location

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class GeometryJson(
    @JsonProperty("type") val type: String?,
    @JsonProperty("geometries") val geometries: List<GeometriesJson>?
)
