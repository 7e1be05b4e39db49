package com.calvevel.webservices.resource.json.map

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represent a calvevel preset theme
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StyleDescription(
		@JsonProperty("name")
		val name: String,
		@JsonProperty("uri")
		val url: String
)
