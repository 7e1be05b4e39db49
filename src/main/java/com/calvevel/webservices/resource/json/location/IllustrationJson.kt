/*
 * Points to an illustration by URL and counts its images as a non-null Int.
 */
package com.calvevel.webservices.resource.json.location

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class IllustrationJson(
    @JsonProperty("url") val url: String?,
    @JsonProperty("numberOfImages", defaultValue = "0") val numberOfImages: Int
)
