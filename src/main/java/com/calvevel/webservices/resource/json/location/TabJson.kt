/*
 * Holds one JSON object pairing an appId with a url; both are declared as non-null strings.
 */
package com.calvevel.webservices.resource.json.location

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class TabJson(
    @JsonProperty("appId")
    val appId: String,
    @JsonProperty("url")
    val url: String
)
