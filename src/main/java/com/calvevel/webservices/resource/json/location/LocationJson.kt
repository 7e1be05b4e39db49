/*
 * Holds one location as Jackson reads it from JSON: coordinates, contact and address text, and
 * nested rubric, tab, review and other blocks. It also keeps a map of completed tabs, which addTab
 * fills later and the payload never does. Because that map is declared in the class body, the data
 * class's generated equals, hashCode, toString and copy ignore it, so a copy starts with an empty
 * map.
 */
package com.calvevel.webservices.resource.json.location

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.calvevel.webservices.resource.json.location.blocks.LocationCompleteTabJson

/**
 * Unknown JSON keys are skipped instead of failing deserialization, and the deprecated rubricId
 * and thematicId are still read. Only id is a var, so it is the one constructor field that can be
 * reassigned after parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class LocationJson(
    @JsonProperty("id") var id: String?,
    @JsonProperty(value = "lat", defaultValue = "0.0") val lat: Double,
    @JsonProperty(value = "lng", defaultValue = "0.0") val lng: Double,
    @JsonProperty("name") val name: String?,
    @JsonProperty("offer") val offer: String?,
    @JsonProperty("phone") val phone: String?,
    @JsonProperty("pjBlocId") val pjBlocId: String?,
    @JsonProperty("prov") val prov: String?,
    @JsonProperty("rubric") val rubric: RubricJson?,
    @Deprecated("do not use")
    @JsonProperty("rubricId") val rubricId: String?,
    @JsonProperty("brandIconUrl") val brandIconUrl: String?,
    @JsonProperty("roundBrandIconUrl") val roundBrandIconUrl: String?,
    @JsonProperty("brand") val brand: String?,
    @Deprecated("do not use")
    @JsonProperty("thematicId") val thematicId: String?,
    @JsonProperty("town") val town: String?,
    @JsonProperty("townSeo") val townSeo: String?,
    @JsonProperty("townCode") val townCode: String?,
    @JsonProperty(value = "regionCode", defaultValue = "0") val regionCode: Int,
    @JsonProperty("wayNumber") val wayNumber: String?,
    @JsonProperty("way") val way: String?,
    @JsonProperty("street") val street: String?,
    @JsonProperty("tabs") val tabs: List<TabJson>,
    @JsonProperty("contextualPoiUrl") val contextualPoiUrl: String?,
    @JsonProperty("closestPanoramicId") val closestPanoramicId: String?,
    @JsonProperty("additionalInfo") val additionalInfo: AdditionalInfoJson?,
    @JsonProperty("transportInfo") val transportInfo: List<TransportInfoJson>?,
    @JsonProperty("illustration") val illustration: IllustrationJson?,
    @JsonProperty("url") val url: String?,
    @JsonProperty("pjId") val pjId: String?,
    @JsonProperty("offerType") val offerType: String?,
    @JsonProperty("openingHours") val openingHours: String?,
    @JsonProperty("communication") val communication: CommunicationJson?,
    @JsonProperty(value = "countryCode", defaultValue = "0") val countryCode: Int,
    @JsonProperty("reviews") val reviews: ReviewsJson?,
    @JsonProperty("pCode") val pCode: String?,
    @JsonProperty("pCodeSeo") val pCodeSeo: String?
) {

    // Completed tabs keyed by their app id; filled after parsing, not part of the JSON
    @JsonIgnore
    val completedTabs: MutableMap<String, LocationCompleteTabJson> = HashMap()

    // Stores the tab under its appId. A second tab with the same appId replaces the first, so the
    // map holds at most one tab per appId.
    fun addTab(locationCompleteTabJson: LocationCompleteTabJson) {
        // The previous entry that put returns is discarded, so the caller is not told when a
        // replacement happened.
        completedTabs.put(locationCompleteTabJson.appId, locationCompleteTabJson)
    }
}
