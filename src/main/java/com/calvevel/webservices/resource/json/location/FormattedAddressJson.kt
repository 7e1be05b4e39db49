/*
 * Carries an address label both as one string and as a list of split parts.
 */
package com.calvevel.webservices.resource.json.location

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class FormattedAddressJson(
    @JsonProperty("split_label") val splitLabel: List<String>?,
    @JsonProperty("label") val label: String?
)
