/*
 * Holds a transport mode and the routes parsed for it from a JSON response. The secondary
 * constructor reads the routes array and turns each element into a MultiPathRoute, logging and
 * falling back to no routes on any failure.
 */
package com.calvevel.webservices.resource.store

import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathTransportMode
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathRoute
import com.calvevel.webservices.resource.utils.map
import org.json.JSONException
import org.json.JSONObject

data class MultiPathRouteStore(
    val transportMode: CalvevelMultiPathTransportMode = DEFAULT_TRANSPORT_MODE,
    val multiPathRouteList: List<MultiPathRoute> = emptyList(),
) {
    companion object {
        val DEFAULT_TRANSPORT_MODE = CalvevelMultiPathTransportMode("", false, 0)
    }

    // An unparsable response gives an empty route list.
    @Throws(JSONException::class)
    constructor(
        transportMode: CalvevelMultiPathTransportMode,
        multiPathRouteResponse: String,
    ) : this(
        transportMode,
        try {
            // A missing routes key, or one that is not an array, gives null and so an empty list
            // without an error.
            JSONObject(multiPathRouteResponse).optJSONArray("routes")
                ?.map { MultiPathRoute(it) }.orEmpty()
        } catch (e: Throwable) {
            Logger.e("Unable to parse MultiPath response : ${e.message}\n${e.stackTrace.joinToString("\n")}")
            Logger.e("response : $multiPathRouteResponse")
            emptyList()
        }
    ) {
        Logger.d("transportMode $transportMode")
    }
}
