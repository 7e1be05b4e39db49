/*
 * Maps one tab's params to the observable that loads its complete JSON, by handing a
 * GetPoiFromGeoEntityCompleteRequest to loadRequest.
 */
package com.calvevel.services

import com.calvevel.services.requests.GetPoiFromGeoEntityCompleteRequest
import com.calvevel.webservices.resource.json.location.blocks.LocationCompleteTabJson
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class PoiTabRequestMapper :
    Function<GetPoiFromGeoEntityCompleteRequest.Params, ObservableSource<out LocationCompleteTabJson>> {

    companion object {
        /**
         * The mapper keeps no state, so one shared instance serves as the flatMap step of
         * getPoiTab.
         */
        val completeTabRequestMapper = PoiTabRequestMapper()
    }

    override fun apply(it: GetPoiFromGeoEntityCompleteRequest.Params): ObservableSource<out LocationCompleteTabJson> =
        loadRequest(GetPoiFromGeoEntityCompleteRequest(it))
}
