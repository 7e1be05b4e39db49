/*
 * Turns one tab's request params into the observable that loads that tab's complete JSON, by
 * wrapping them in a GetPoiFromGeoEntityCompleteRequest and handing it to loadRequest.
 */
package com.calvevel.services

import com.calvevel.services.requests.GetPoiFromGeoEntityCompleteRequest
import com.calvevel.webservices.resource.json.location.blocks.LocationCompleteTabJson
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class CompleteTabLoader :
    Function<GetPoiFromGeoEntityCompleteRequest.Params, ObservableSource<out LocationCompleteTabJson>> {

    companion object {
        /**
         * The mapper keeps no state, so this one shared instance serves as the per-tab flatMap
         * step of the full getPoiById load.
         */
        val completeTabMapper = CompleteTabLoader()
    }

    override fun apply(it: GetPoiFromGeoEntityCompleteRequest.Params): ObservableSource<out LocationCompleteTabJson> =
        loadRequest(GetPoiFromGeoEntityCompleteRequest(it))
}
