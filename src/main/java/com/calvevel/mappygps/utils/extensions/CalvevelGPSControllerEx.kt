/*
 * Wraps two Kotlin lambdas in a LocationEngineCallback and hands it to the controller's own
 * setLastLocationEngineCallBack overload.
 */
package com.calvevel.mappygps.utils.extensions

import com.mapbox.android.core.location.LocationEngineCallback
import com.mapbox.android.core.location.LocationEngineResult
import com.calvevel.mappygps.controller.gps.CalvevelGPSController

/**
 * Both handlers default to no-ops, so a caller can pass just one; onSuccess may receive a null
 * result.
 */
fun CalvevelGPSController.setLastLocationEngineCallBack(
    onSuccess: (LocationEngineResult?) -> Unit = {},
    onFailure: (Exception) -> Unit = {}
) = setLastLocationEngineCallBack(object: LocationEngineCallback<LocationEngineResult> {
    override fun onSuccess(result: LocationEngineResult?) { onSuccess.invoke(result) }

    override fun onFailure(exception: Exception) { onFailure.invoke(exception) }
})
