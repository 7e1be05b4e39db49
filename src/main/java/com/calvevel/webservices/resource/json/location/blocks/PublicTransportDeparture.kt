/*
 * Represents one departure read from JSON, with a required label, a nullable real-time flag and
 * nullable time strings that callers must null-check.
 */
package com.calvevel.webservices.resource.json.location.blocks

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class PublicTransportDeparture(
    @JsonProperty("label")
    val label: String,

    @JsonProperty("realTime")
    val realTime: Boolean?,

    @JsonProperty("times")
    val times: List<String>?
)
