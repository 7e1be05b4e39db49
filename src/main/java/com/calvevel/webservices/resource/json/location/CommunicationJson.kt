/*
 * Maps a location's contact details from JSON: email and website as text and the phone as a nested
 * PhoneJson, ignoring unknown keys.
 */
package com.calvevel.webservices.resource.json.location

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class CommunicationJson(
    @JsonProperty("email") val email: String?,
    @JsonProperty("phone") val phone: PhoneJson?,
    @JsonProperty("website") val website: String?
)
