/*
 * Holds a transport mode and a list of line names read from JSON; the mode, the list and each list
 * entry may all be null.
 */
package com.calvevel.webservices.resource.json.location

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class TransportInfoJson(
    @JsonProperty("mode")
    val mode: String?,
    @JsonProperty("lines")
    val lines: List<String?>?
)
