/*
 * Phone entry read from JSON, with an optional number, display text and category.
 */
package com.calvevel.webservices.resource.json.location

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown keys are skipped; unlike the strings, againstDirectMarketing is a non-null Boolean.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PhoneJson (
    @JsonProperty("number")
    val number: String?,
    @JsonProperty("text")
    val text: String?,
    @JsonProperty("category")
    val category: String?,
    @JsonProperty("againstDirectMarketing")
    val againstDirectMarketing: Boolean
)
