/*
 * Holds one offer read from JSON: teaser, details and appId are non-null strings, while brand and
 * bookUrl may be null or absent.
 */
package com.calvevel.webservices.resource.json.location.blocks

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class BlockOfferJson(
    @JsonProperty("teaser")
    val teaser: String,
    @JsonProperty("brand")
    val brand: String?,
    @JsonProperty("bookUrl")
    val bookUrl: String?,
    @JsonProperty("details")
    val details: String,
    @JsonProperty("appId")
    val appId: String
)
