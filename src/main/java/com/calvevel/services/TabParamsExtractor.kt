/*
 * Stores the loaded location JSON in the shared holder, then turns each of its tabs into
 * complete-tab params built from that tab's URL.
 */
package com.calvevel.services

import com.calvevel.services.requests.GetPoiFromGeoEntityCompleteRequest
import com.calvevel.webservices.resource.json.location.LocationJson
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

internal class TabParamsExtractor(
    private val locationRef: Ref.ObjectRef<LocationJson?>
) : Function<LocationJson, Iterable<GetPoiFromGeoEntityCompleteRequest.Params>> {

    override fun apply(t: LocationJson): Iterable<GetPoiFromGeoEntityCompleteRequest.Params> {
        // This must happen before the list is returned, because the appender and the completion
        // action read this holder.
        locationRef.element = t
        // Three tabs give three requests; with no tabs nothing is emitted and the stream goes
        // straight to completion.
        return t.tabs.map { GetPoiFromGeoEntityCompleteRequest.Params(it.url) }
    }
}
