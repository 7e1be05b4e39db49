/*
 * Looks up locations at a coordinate pair. Params accepts a LatLng, two doubles or an Android
 * Location, and builds a GET URL that sends longitude as x and latitude as y. parseJson builds a
 * LocationStore from the reply and stamps the queried coordinates onto each location it holds.
 */
package com.calvevel.services.requests

import android.location.Location
import com.calvevel.common.model.LatLng
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.services.utils.UrlBuilder
import com.calvevel.webservices.resource.store.LocationStore
import okhttp3.Request

class GetLocationByCoordinatesRequest(private val params: Params) : CalvevelRequestJson<LocationStore>() {
    data class Params(
        val coordinates: LatLng
    ) {
        val cacheKey: String = coordinates.toString()
        internal val urlWithParams: String
            get() {
                return UrlBuilder(PlatformConfig.getUrlLocationByCoordinate())
                        .appendQueryParameter("x", coordinates.longitude)
                        .appendQueryParameter("y", coordinates.latitude)
                        .toString()
            }

        /**
         * Takes latitude first, the reverse of the x/y order used in the query.
         */
        constructor(latitude: Double, longitude: Double) : this(LatLng(latitude, longitude))
        constructor(coordinates: Location) : this(LatLng(coordinates))
    }

    override fun getRequest(): Request {
        return Request.Builder().url(params.urlWithParams).build()
    }

    override fun parseJson(json: String, responseCode: Int): LocationStore {
        val result = LocationStore.buildLocationStore(json)
        // Each result gets the point that was searched, not a position taken from the reply.
        result.calvevelLocations.forEach {
            it.searchCoordinates = params.coordinates
        }
        return result
    }
}
