/*
 * Holds the inventory payload so it can be cached to a file and read back through the shared
 * object mapper. The secondary constructor builds it from an InventoryJson: it copies the
 * vehicles, transport modes and low-emission info as they are, and flattens the raw colors node
 * into a string map. toCache and fromCache are the two halves of one round trip, so both must use
 * the same mapper and property names.
 */
package com.calvevel.webservices.resource.json.inventory

import androidx.annotation.VisibleForTesting
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.JsonNode
import com.calvevel.services.utils.calvevelObjectMapper
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.json.Cachable
import com.calvevel.webservices.resource.json.vehicles.VehiclesStoreJson
import java.io.File
import java.io.IOException

/**
 * Unknown keys are ignored, so a cache file with extra fields still reads back without error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class InventoryStoreJson(
    @JsonProperty("vehicles")
    val vehicles: VehiclesStoreJson?,
    @JsonProperty("transport_modes")
    val transportMode: List<TransportModeStoreJson>?,
    @JsonProperty("colors")
    val co2Info: LowEmissionJson?,
    @JsonProperty("co2_info")
    val colors: @JvmSuppressWildcards Map<String, String>
) : Cachable {

    constructor(inventoryJson: InventoryJson) : this(
        vehicles = inventoryJson.vehicles,
        transportMode = inventoryJson.transportMode,
        co2Info = inventoryJson.co2Info,
        colors = inventoryJson.colorsJsonNode?.let(InventoryStoreJson::jsonNodeToColors) ?: emptyMap()
    )

    @Throws(IOException::class)
    override fun toCache(file: File) {
        // Any IOException from the mapper, such as a file that can't be written, goes to the
        // caller.
        calvevelObjectMapper().writeValue(file, this)
    }

    companion object {
        fun fromCache(file: File): InventoryStoreJson {
            // Reads back what toCache wrote, using the same mapper and annotations.
            return calvevelObjectMapper().readValue(file, InventoryStoreJson::class.java)
        }

        @VisibleForTesting
        fun jsonNodeToColors(jsonNode: JsonNode): Map<String, String> {
            val colors: MutableMap<String, String> = HashMap()
            // Walks every field of the node in turn, whatever its value type.
            val field: MutableIterator<Map.Entry<String, JsonNode>> = jsonNode.fields()
            while (field.hasNext()) {
                val nodeEntry = field.next()
                try {
                    val key = nodeEntry.key
                    // asText turns a scalar into its text form, so {"red": 1} gives "red" -> "1".
                    val color = nodeEntry.value.asText()
                    colors[key] = color
                } catch (e: Exception) {
                    // An entry that fails is only logged and skipped, and the rest still go into
                    // the map.
                    Logger.w(e)
                }

            }
            return colors
        }
    }
}
