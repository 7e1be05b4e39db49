/*
 * First stage of the full load: copies poiId, rubricId and appId into geo-entity params and
 * returns the observable from loadRequest, which emits the location JSON.
 */
package com.calvevel.services

import com.calvevel.services.requests.GetPoiByIdRequest
import com.calvevel.services.requests.GetPoiFromGeoEntityRequest
import com.calvevel.webservices.resource.json.location.LocationJson
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class PoiByIdToGeoEntityMapper : Function<GetPoiByIdRequest.Params, ObservableSource<out LocationJson>> {
    companion object {
        /**
         * Stateless, so a single shared instance serves as the first flatMap of the full load.
         */
        val geoEntityMapper = PoiByIdToGeoEntityMapper()
    }

    override fun apply(it: GetPoiByIdRequest.Params) =
        loadRequest(
            GetPoiFromGeoEntityRequest(
                GetPoiFromGeoEntityRequest.Params(
                    it.poiId,
                    it.rubricId,
                    it.appId
                )
            )
        )
}
