/*
 * Final step of the full load, run on completion after the tabs have been appended to the shared
 * location JSON.
 */
package com.calvevel.services

import com.calvevel.services.requests.GetPoiByIdRequest
import com.calvevel.webservices.resource.json.location.LocationJson
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

internal class PoiByIdCompletionAction(
    private val params: GetPoiByIdRequest.Params,
    private val locationRef: Ref.ObjectRef<LocationJson?>,
    private val listener: RequestListener<CalvevelLocation>,
    private val requestKey: String
) : Action {

    override fun run() {
        // A background POI is replaced by one built from the loaded JSON
        val location = params.location?.takeUnless { it.isBackgroundPoi } ?: CalvevelLocation(locationRef.element!!).also {
            params.location = it
        }
        // complete is called on both the reused and the new location, so the tabs gathered in the
        // JSON reach it; both reads need TabParamsExtractor to have set the holder.
        location.complete(locationRef.element!!)
        listener.onRequestSuccess(location)
        // The key is cancelled only after the listener has the location.
        GetPoiByIdDownloadManager.cancelRequest(requestKey)
    }
}
