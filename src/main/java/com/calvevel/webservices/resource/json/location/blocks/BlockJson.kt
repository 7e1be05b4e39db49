/*
 * Holds one content block read from or written as JSON by Jackson: a single flat class carries the
 * fields of every block kind, with type telling which fields apply and the rest left null when a
 * key is absent. Blocks nest, since list, each row of table, and alt hold further BlockJson values
 * that Jackson builds recursively. Type and Aspect map between enum constants and their string
 * codes in both directions.
 */
package com.calvevel.webservices.resource.json.location.blocks

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonValue

/**
 * Keys with no matching property are skipped instead of failing the whole block, so new server
 * fields do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class BlockJson(
        @JsonProperty("type") val type: Type?,
        @JsonProperty("title") val title: String?,
        @JsonProperty("text") val text: String?,
        @JsonProperty("aspect") val aspect: Aspect?,
        @JsonProperty("list") val list: List<BlockJson>?,
        @JsonProperty("table") val table: List<List<BlockJson>>?,
        @JsonProperty("illustrationUrl") val illustrationUrl: IllustrationUrlJson?,
        @JsonProperty("label") val label: String?,
        @JsonProperty("templatizedUrl") val templatizedUrl: String?,
        @JsonProperty("imageUrl") val imageUrl: String?,
        @JsonProperty("fontCode") val fontCode: String?,
        @JsonProperty("thumbnail") val thumbnail: String?,
        @JsonProperty("hd") val hd: String?,
        @JsonProperty("image") val image: String?,
        @JsonProperty("link") val link: String?,
        @JsonProperty("legend") val legend: String?,
        @JsonProperty("rotate") val rotate: Boolean?,
        @JsonProperty("offers") val offers: List<BlockOfferJson>?,
        @JsonProperty("rate") val rate: Double?,
        @JsonProperty("max") val max: Double?,
        @JsonProperty("reviews") val reviews: Int?,
        @JsonProperty("sections") val sections: List<BlockSectionJson>?,
        @JsonProperty("key") val key: String?,
        @JsonProperty("keyValue") val keyValue: List<BlockKeyValueJson>?,
        @JsonProperty("id") val id: String?,
        @JsonProperty("alt") val alt: BlockJson?,
        @JsonProperty("params") val params: BlockContentWidgetParamsJson?,
        @JsonProperty("url") val url: String?,
        ///////////////////////////////////panoramic
        @JsonProperty("lat") val latitude: Double?,
        @JsonProperty("lng") val longitude: Double?,
        @JsonProperty("closestPanoramicId") val closestPanoramicId: String?,
        //////////////////////////////////public transport
        @JsonProperty("mode") val publicTransportMode: UrlWithAlt?,
        @JsonProperty("line") val publicTransportLine: UrlWithAlt?,
        @JsonProperty("departures") val publicTransportDepartures: List<PublicTransportDeparture>?,
        @JsonProperty("schedule") val publicTransportFirstLastDepartures: String?
){
    // Through @JsonValue on the getter of code, Jackson writes code and matches incoming strings
    // against code, not against the constant name, so a JSON "tc" becomes PublicTransport.
    enum class Type(@get:JsonValue val code:String){
        Title("title"),
        Text("text"),
        TextList("text_list"),
        Link("link"),
        HorizontalRule("horizontalRule"),
        KeyValue("key_value"),
        ServiceList("service_list"),
        Image("image"),
        ImageList("image_list"),
        Rating("rating"),
        Table("table"),
        Offers("offers"),
        PriceList("price_list"),
        ContentWidget("content_widget"),
        Panoramic("panoramic"),
        PublicTransport("tc"),
        /**
         * Jackson falls back to this constant for unmatched strings only when the mapper enables
         * READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE; otherwise an unmatched code fails
         * deserialization. Written back, it emits its own code, not the string that was read.
         */
        @JsonEnumDefaultValue
        Unknown("unkown")
    }
    // Uses the same code-based mapping as Type, so renaming a code string changes the wire format.
    enum class Aspect(@get:JsonValue val code:String){
        Title("title"),
        PartTitle("partTitle"),
        ContentTitle("contentTitle"),
        Normal("normal"),
        Background("background"),
        Quote("quote"),
        Bulleted("bulleted"),
        CalvevelPicto("calvevel_picto"),
        Catalog("catalog"),
        Zoomable("zoomable"),
        IllustrationFiche("illustrationFiche"),
        Classic("classic"),
        Link("link"),
        Button("button"),
        ProductTitle("productTitle"),
        Logo("logo"),
        Image("image"),
        Star("star"),
        StarMax("star_max"),
        MeterMax("meter_max"),
        Html("html"),
        /**
         * Has the same fallback behaviour as Type.Unknown, depending on the same mapper setting.
         */
        @JsonEnumDefaultValue
        Unknown("unkown")
    }
}
