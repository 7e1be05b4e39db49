/*
 * Merges the bounding boxes of a list of locations into one GeoBounds.
 */
package com.calvevel.webservices.resource.utils

import com.calvevel.common.model.GeoBounds
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

object GeoBoundsUtils {

    /**
     * An empty list returns a fresh GeoBounds; each step returns the same instance after
     * addBounds, ignoring any value addBounds returns.
     */
    fun getGeoBoundsForLocations(locations: List<CalvevelLocation>): GeoBounds =
            locations.fold(GeoBounds(), { geoBounds, location ->
                geoBounds.addBounds(location.boundingBox)
                geoBounds
            })

}
