/*
 * Holds the parameters for fetching one POI; the cache key is the POI id alone.
 */
package com.calvevel.services.requests

import com.calvevel.webservices.resource.model.dao.CalvevelLocation

object GetPoiByIdRequest {
    data class Params @JvmOverloads constructor(internal val poiId: String,
                      internal val rubricId: String? = null,
                      internal val appId: String? = null) {
        val cacheKey = poiId
        internal var location: CalvevelLocation? = null

        /**
         * Throws IllegalArgumentException when uid is null; otherwise keeps the location and
         * copies rubricId and mainProvider.
         */
        constructor(location: CalvevelLocation) :
                this(location.uid ?: throw IllegalArgumentException("location must be a poi with a uid"), location.rubricId, location.mainProvider) {
            this.location = location
        }

    }
}
