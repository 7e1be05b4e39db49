/*
 * Lists the rooms one provider offers for a hotel, along with a reservation URL.
 */
package com.calvevel.webservices.resource.json.location

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * reservationUrl is non-null, while rooms falls back to an empty list when none is given.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class HotelRoomsJson(
    @JsonProperty("hotelExternalId") val hotelExternalId: String?,
    @JsonProperty("providerId") val providerId: String?,
    @JsonProperty("reservationUrl") val reservationUrl: String,
    @JsonProperty("rooms") val rooms: List<HotelRoomJson> = emptyList()
)
