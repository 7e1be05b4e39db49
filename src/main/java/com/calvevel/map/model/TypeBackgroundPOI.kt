package com.calvevel.map.model

/**
 * Categories of background POI, each with its key.
 *
 */
enum class TypeBackgroundPOI(val backgroundPoi: String? ) {
    MOBILITY("mobility"),
    CONVENIENCE("convenience"),
    SHOP("shop"),
    ATTRACTION("attraction"),
    EAT("eat"),
    HEALTH("health"),
    /**
     * ALL carries an empty key and DEFAULT carries null, so code that checks for null treats only
     * DEFAULT as having no key.
     */
    ALL("" ),
    DEFAULT(null)

}
