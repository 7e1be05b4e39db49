/*
 * Fixed set of six tag identifiers; ordinal() and values() follow declaration order.
 */
package com.calvevel.services.utils

enum class SpdTagId {
    SPD_DETAIL_GEOENTITY,
    SPD_RESPONSE_SEARCH,
    SPD_RESPONSE_SEARCH_ITINERARY,
    SPD_RESPONSE_APPLICATION,
    SPD_RESPONSE_CATEGORY,
    SPD_RESPONSE_ITINERARY,
}
