/*
 * A tag entry listed by LocationCompleteTabJson, with unknown JSON fields ignored.
 */
package com.calvevel.webservices.resource.json.location.blocks

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class TabTagJson(private val a: String? = "a")
