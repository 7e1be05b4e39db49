/*
 * Delivers a loaded location to the listener, reusing the location already held in the params when
 * it can.
 */
package com.calvevel.services

import com.calvevel.services.requests.GetPoiFromGeoEntityRequest
import com.calvevel.webservices.resource.json.location.LocationJson
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import io.reactivex.functions.Consumer

internal class GeoEntitySuccessConsumer(
    private val params: GetPoiFromGeoEntityRequest.Params,
    private val listener: RequestListener<CalvevelLocation>
) : Consumer<LocationJson> {

    override fun accept(json: LocationJson) {
        // A non-background location already on params is kept and the JSON is ignored; otherwise a
        // new CalvevelLocation is built from the JSON and written back to params.location.
        val location = (params.location?.takeUnless { it.isBackgroundPoi }
            ?: CalvevelLocation(json).also { params.location = it })
        listener.onRequestSuccess(location)
    }
}
