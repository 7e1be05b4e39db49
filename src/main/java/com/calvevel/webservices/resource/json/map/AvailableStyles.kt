/*
 * Holds the list of styles, which parse builds from a top-level JSON array rather than from an
 * object with a styles field.
 */
package com.calvevel.webservices.resource.json.map

import com.fasterxml.jackson.core.type.TypeReference
import com.calvevel.services.utils.calvevelObjectMapper

/**
 * Json response for the AvailableStyles service
 *
 */
data class AvailableStyles(val styles: List<StyleDescription>) {

	companion object {
		fun parse(json: String) = AvailableStyles(
				calvevelObjectMapper().readValue(json, object : TypeReference<List<StyleDescription>>() {})
		)
	}
}
