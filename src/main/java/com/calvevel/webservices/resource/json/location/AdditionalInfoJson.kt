/*
 * Holds extra details about a location as read from JSON by Jackson, such as an illustration,
 * teasing text, a booking URL template, a promo flag, a price and a rating.
 */
package com.calvevel.webservices.resource.json.location

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown keys in the payload are skipped rather than failing the read, and nullable fields become
 * null when their key is absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class AdditionalInfoJson(
    @JsonProperty("illustration") val illustration: IllustrationJson?,
    @JsonProperty("teasing") val teasing: String?,
    @JsonProperty("buttonLabel") val buttonLabel: String?,
    @JsonProperty("reservationTemplatizedUrl") val reservationTemplatizedUrl: String?,
    @JsonProperty("promo") val promo: Boolean,
    @JsonProperty("appId") val appId: String?,
    @JsonProperty("description") val description: String?,
    @JsonProperty("prestations") val prestations: String?,
    @JsonProperty("price") val price: PriceJson?,
    @JsonProperty("rating", defaultValue = "0") val rating: Int
)
