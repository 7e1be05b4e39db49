/*
 * Inventory response model bound by Jackson: unknown keys are ignored, and any field is null when
 * its key is absent.
 */
package com.calvevel.webservices.resource.json.inventory

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonRawValue
import com.fasterxml.jackson.databind.JsonNode
import com.calvevel.webservices.resource.json.vehicles.VehiclesStoreJson

@JsonIgnoreProperties(ignoreUnknown = true)
data class InventoryJson(
        @JsonProperty("vehicles") val vehicles: VehiclesStoreJson?,
        @JsonProperty("transport_modes") val transportMode : List<TransportModeStoreJson>?,
        @field:JsonRawValue
        @JsonProperty("colors") val colorsJsonNode: JsonNode?,
        @JsonProperty("co2_info") val co2Info: LowEmissionJson?
)
