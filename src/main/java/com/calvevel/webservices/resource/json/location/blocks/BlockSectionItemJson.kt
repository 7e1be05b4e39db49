/*
 * Holds one section row with a required description and a value that may be null; BlockSectionJson
 * keeps a list of these rows.
 */
package com.calvevel.webservices.resource.json.location.blocks

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class BlockSectionItemJson(
    @JsonProperty("description")
    val description: String,
    @JsonProperty("value")
    val value: String?
)
