/*
 * Pairs a required key with optional text and an optional list of BlockValueJson entries; both the
 * list and its entries may be null, so readers must check both.
 */
package com.calvevel.webservices.resource.json.location.blocks

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class BlockKeyValueJson (
    @JsonProperty("key")
    val key: String,
    @JsonProperty("text")
    val text: String?,
    @JsonProperty("values")
    val values: List<BlockValueJson?>?
)
