/*
 * Holds a display text with an optional iconUrl; BlockKeyValueJson lists these under its values
 * field.
 */
package com.calvevel.webservices.resource.json.location.blocks

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class BlockValueJson(
    @JsonProperty("text")
    val text: String,
    @JsonProperty("iconUrl")
    val iconUrl: String?
)
