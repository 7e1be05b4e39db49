/*
 * Address properties read from JSON: address components, a formatted address, a viewport and a
 * geocode level.
 */
package com.calvevel.webservices.resource.json.location

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * addressComponents is the only non-nullable property; the other three may be null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PropertiesJson(
    @JsonProperty("address_components")
    val addressComponents: AddressComponentsJson,
    @JsonProperty("formatted_address")
    val formattedAddress: FormattedAddressJson?,
    @JsonProperty("viewport")
    val viewport: List<Double>?,
    @JsonProperty("geocode_level")
    val geocodeLevel: String?
)
