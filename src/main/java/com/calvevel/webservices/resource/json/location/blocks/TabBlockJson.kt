/*
 * Represents one tab read from JSON, where the block list is required and title, tracking and
 * context may be null.
 */
package com.calvevel.webservices.resource.json.location.blocks

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class TabBlockJson(
    @JsonProperty("title")
    val title: String?,

    @JsonProperty("blocks")
    val blocks: List<BlockJson>,

    @JsonProperty("tracking")
    val tracking: String?,

    @JsonProperty("context")
    val context: String?
)
