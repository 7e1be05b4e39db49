/*
 * Price read from JSON as an integer value with an optional currency.
 */
package com.calvevel.webservices.resource.json.location

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class PriceJson(
    @JsonProperty("value")
    val value: Int,
    @JsonProperty("currency")
    val currency: String?
)
