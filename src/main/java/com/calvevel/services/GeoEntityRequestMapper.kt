/*
 * Maps geo-entity params to the observable that loads the location's JSON, by wrapping them in a
 * GetPoiFromGeoEntityRequest and handing it to loadRequest.
 */
package com.calvevel.services

import com.calvevel.services.requests.GetPoiFromGeoEntityRequest
import com.calvevel.webservices.resource.json.location.LocationJson
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class GeoEntityRequestMapper :
    Function<GetPoiFromGeoEntityRequest.Params, ObservableSource<out LocationJson>> {

    companion object {
        /**
         * A single shared instance with no state, used as the flatMap step of the single-location
         * getPoiById.
         */
        val geoEntityRequestMapper = GeoEntityRequestMapper()
    }

    override fun apply(it: GetPoiFromGeoEntityRequest.Params): ObservableSource<out LocationJson> =
        loadRequest(GetPoiFromGeoEntityRequest(it))
}
