/*
 * Describes one hotel room offer: capacity, currency, price and two labels.
 */
package com.calvevel.webservices.resource.json.location

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Only label and priceLabel are non-null; the other three may be missing, and unknown keys are
 * ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class HotelRoomJson(
    @JsonProperty("capacity") val capacity: Int?,
    @JsonProperty("currency") val currency: String?,
    @JsonProperty("label") val label: String,
    @JsonProperty("price") val price: Int?,
    @JsonProperty("priceLabel") val priceLabel: String
)
