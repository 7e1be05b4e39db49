/*
 * Maps a low-emission score range and its pictogram from JSON. Only min_score has a default, null,
 * while max_score and picto have none.
 */
package com.calvevel.webservices.resource.json.inventory

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class LowEmissionJson(
    @JsonProperty("min_score")
    val minScore: Int? = null,
    @JsonProperty("max_score")
    val maxScore: Int,
    @JsonProperty("picto")
    val picto: PictoLowEmissionJson
)
