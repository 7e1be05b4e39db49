/*
 * Maps one address part from JSON to a code and label pair, both nullable and reassignable.
 */
package com.calvevel.webservices.resource.json.location

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Extra JSON keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class AddressComponentJson(
    @JsonProperty("code")
    var code: String?,

    @JsonProperty("label")
    var label: String?
)
