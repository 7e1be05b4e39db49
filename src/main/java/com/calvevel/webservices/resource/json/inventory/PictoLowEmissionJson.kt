/*
 * Maps the pictogram of a low-emission entry. text and type default to null when missing, while
 * picto_id has no default and is non-null.
 */
package com.calvevel.webservices.resource.json.inventory

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class PictoLowEmissionJson(
    @JsonProperty("text")
    val text: String? = null,
    @JsonProperty("type")
    val type: String? = null,
    @JsonProperty("picto_id")
    val pictoId: String
)
