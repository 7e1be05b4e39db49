/*
 * Holds widget parameters read from JSON: a required templatizedUrl, a minPrice and a currency
 * that are kept as optional strings, and a supportCapacity flag.
 */
package com.calvevel.webservices.resource.json.location.blocks

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * JSON keys that are not declared here are skipped instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class BlockContentWidgetParamsJson(
    @JsonProperty("templatizedUrl")
    val templatizedUrl: String,
    @JsonProperty("minPrice")
    val minPrice: String?,
    @JsonProperty("currency")
    val currency: String?,
    @JsonProperty("supportCapacity")
    val supportCapacity: Boolean
)
