/*
 * Review summary read from JSON: an average note, a maximum note and a review count.
 */
package com.calvevel.webservices.resource.json.location

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * All three are non-null primitives; the defaultValue strings name 0.0, 0 and 0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ReviewsJson (
    @JsonProperty(value = "averageNote", defaultValue ="0.0")
    val averageNote: Double,
    @JsonProperty(value = "maxNote", defaultValue = "0")
    val maxNote: Int,
    @JsonProperty(value = "numberOfReviews", defaultValue = "0")
    val numberOfReviews: Int
)
