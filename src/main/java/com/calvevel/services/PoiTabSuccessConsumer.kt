/*
 * Receives a loaded tab and passes the listener what location.complete returns for it, a
 * CalvevelApplicationContent instead of the raw JSON.
 */
package com.calvevel.services

import com.calvevel.webservices.resource.json.location.blocks.LocationCompleteTabJson
import com.calvevel.webservices.resource.model.dao.CalvevelApplicationContent
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import io.reactivex.functions.Consumer

internal class PoiTabSuccessConsumer(
    private val listener: RequestListener<CalvevelApplicationContent>,
    private val location: CalvevelLocation
) : Consumer<LocationCompleteTabJson> {

    override fun accept(json: LocationCompleteTabJson) {
        // The listener is called once for every tab item the request emits.
        listener.onRequestSuccess(location.complete(json))
    }
}
