/*
 * Describes one POI filter as read from JSON by Jackson, with type as its only non-nullable
 * String. Options can sit directly in values or be grouped by FilterSection, each holding its own
 * FilterValue list. Beside them sit the date, min and max fields with their labels, parameter
 * names and unit.
 */
package com.calvevel.webservices.resource.model.filters

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class PoiFilterJson(
    @JsonProperty("type") val type: String,
    @JsonProperty("label") val label: String?,
    @JsonProperty("parameter") val parameter: String?,
    @JsonProperty("description") val description: String?,
    @JsonProperty("value") val value: String?,
    @JsonProperty("fromDateParameter") val fromDateParameter: String?,
    @JsonProperty("fromDateLabel") val fromDateLabel: String?,
    @JsonProperty("toDateParameter") val toDateParameter: String?,
    @JsonProperty("toDateLabel") val toDateLabel: String?,
    @JsonProperty("subLabel") val subLabel: String?,
    @JsonProperty("min", defaultValue = "0") val min: Int,
    @JsonProperty("max", defaultValue = "0") val max: Int,
    @JsonProperty("unit") val unit: String?,
    @JsonProperty("minParameter") val minParameter: String?,
    @JsonProperty("maxParameter") val maxParameter: String?,
    @JsonProperty("sections") val sections: List<FilterSection>?,
    @JsonProperty("values") val values: List<FilterValue>?
) {

    /**
     * The nested classes carry their own ignoreUnknown annotation, since the outer one does not
     * reach them.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class FilterSection(
        @JsonProperty("type") val type: String?,
        @JsonProperty("label") val label: String?,
        @JsonProperty("values") val values: List<FilterValue>?
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class FilterValue(
        @JsonProperty("description") val description: String?,
        @JsonProperty("id") val id: String?,
        @JsonProperty("label") val label: String?,
        @JsonProperty("icon") val icon: String?
    )
}
