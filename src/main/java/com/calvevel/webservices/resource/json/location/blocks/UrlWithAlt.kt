/*
 * Pairs a URL with optional alternative text, mapped from the JSON key "alt", so renaming the
 * property keeps that key.
 */
package com.calvevel.webservices.resource.json.location.blocks

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class UrlWithAlt(
    @JsonProperty("url")
    val url: String,

    @JsonProperty("alt")
    val alternative: String?
)
