/*
 * Groups BlockSectionItemJson rows under an optional title; the list itself is non-null, but any
 * of its entries may be null.
 */
package com.calvevel.webservices.resource.json.location.blocks

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class BlockSectionJson(
    @JsonProperty("title")
    val title: String?,
    @JsonProperty("items")
    val items: List<BlockSectionItemJson?>
)
