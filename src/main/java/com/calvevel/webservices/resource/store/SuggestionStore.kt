/*
 * Maps the JSON field "suggests" to a list of Suggestion; unknown fields are ignored and the list
 * defaults to empty.
 */
package com.calvevel.webservices.resource.store

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.calvevel.webservices.resource.json.Suggestion

@JsonIgnoreProperties(ignoreUnknown = true)
data class SuggestionStore(@JsonProperty("suggests") val suggestionList: List<Suggestion> = emptyList())
