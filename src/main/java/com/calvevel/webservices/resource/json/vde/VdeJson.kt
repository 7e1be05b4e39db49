package com.calvevel.webservices.resource.json.vde

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class VdeJson(
    @JsonProperty("type") val type: String?,
    @JsonProperty("title") val title: String?,
    @JsonProperty("vdeTrackUrl") val vdeTrackUrl: String?,
    @JsonProperty("buttonLabel") val buttonLabel: String,
    @JsonProperty("imgUrl") val imgUrl: String?,
    @JsonProperty("description") val description: String?,
    @JsonProperty("editoLinkTarget") val editoLinkTarget: String?,
    @JsonProperty("editoLinkUrl") val editoLinkUrl: String?,
    @JsonProperty("useless") val useless: String?,
    @JsonProperty("editoRubricIds") val editoRubricIds: String?,
    @JsonProperty("vdeAppId") val vdeAppId: String?,
    @JsonProperty("subcategoryId") val subcategoryId: String?
) {

    /**
     * Set by toCalvevelVde from the tracking URL after parsing. It sits outside the constructor, so
     * it is left out of equals, hashCode, toString and copy.
     */
    var vdeDisplayUrl: String? = null

}
