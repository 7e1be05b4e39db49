/*
 * Holds an app's tabs read from JSON, with an app id, an ordered tab list and tags that default to
 * an empty list.
 */
package com.calvevel.webservices.resource.json.location.blocks

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class LocationCompleteTabJson(
    @JsonProperty("appId")
    val appId: String,

    @JsonProperty("tabs")
    val tabs: List<TabBlockJson>,

    @JsonProperty("tags")
    val tags: List<TabTagJson> = emptyList()
)
