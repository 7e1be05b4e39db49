/*
 * Maps the address breakdown of a location from JSON. The way number and way are plain strings,
 * the administrative levels and country are code/label parts, and the postcode accepts any JSON
 * type. Callers pick a level by a string key through get, and the companion constants equal the
 * JSON key names.
 */
package com.calvevel.webservices.resource.json.location

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import kotlin.ReplaceWith

@JsonIgnoreProperties(ignoreUnknown = true)
data class AddressComponentsJson(
    @JsonProperty("way_number")
    val wayNumber: String?,
    @JsonProperty("way")
    val way: String?,
    @JsonProperty("town")
    val town: AddressComponentJson?,
    @JsonProperty("admin_7")
    val admin7: AddressComponentJson?,
    @JsonProperty("postcode")
    val postCode: Any?,
    @JsonProperty("admin_1")
    val admin1: AddressComponentJson?,
    @JsonProperty("admin_2")
    val admin2: AddressComponentJson?,
    @JsonProperty("country")
    val country: AddressComponentJson?
) {
    /**
     * Only the five companion keys resolve to a part, so get("town") returns town while get("way")
     * or get("postcode") returns null.
     */
    fun get(@GeoCodeLevel geocodeLevel: String): AddressComponentJson? = when (geocodeLevel) {
        GEOCODE_LEVEL_ADMIN_1 -> admin1
        GEOCODE_LEVEL_ADMIN_2 -> admin2
        GEOCODE_LEVEL_ADMIN_7 -> admin7
        GEOCODE_LEVEL_TOWN -> town
        GEOCODE_LEVEL_COUNTRY -> country
        else -> null
    }

    /**
     * Forwards straight to get, with a replacement hint for the IDE.
     */
    @Deprecated("use get", ReplaceWith("get(geocodeLevel)"))
    fun has(@GeoCodeLevel geocodeLevel: String): AddressComponentJson? = get(geocodeLevel)

    /**
     * Marks parameters that take a level key, but the shown code never checks the value, so any
     * string is accepted.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class GeoCodeLevel

    companion object {
        const val GEOCODE_LEVEL_ADMIN_1 = "admin_1"
        const val GEOCODE_LEVEL_ADMIN_2 = "admin_2"
        const val GEOCODE_LEVEL_ADMIN_7 = "admin_7"
        const val GEOCODE_LEVEL_TOWN = "town"
        const val GEOCODE_LEVEL_COUNTRY = "country"
    }
}
