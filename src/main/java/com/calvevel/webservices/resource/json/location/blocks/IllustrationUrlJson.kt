/*
 * Describes an illustration link read from JSON as a type and a URL, with unknown JSON fields
 * ignored.
 */
package com.calvevel.webservices.resource.json.location.blocks

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonValue

@JsonIgnoreProperties(ignoreUnknown = true)
data class IllustrationUrlJson(
    @JsonProperty("type")
    val type: Type,

    @JsonProperty("url")
    val url: String
) {
    @Suppress("unused")
    enum class Type(@get:JsonValue val code: String) {
        /**
         * Serialized and matched by its code through the JsonValue getter, so the JSON string must
         * match the code, not the constant name.
         */
        Absolute("absolute"),

        /** Add this fallback value to avoid deserialization failure */
        @JsonEnumDefaultValue
        Unknown("unkown")
    }
}
