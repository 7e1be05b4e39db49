/*
 * Runs on completion of the single-location load and cancels its request key in
 * GetPoiByIdDownloadManager.
 */
package com.calvevel.services

import io.reactivex.functions.Action

class GeoEntityCancelAction(private val requestKey: String) : Action {
    override fun run() {
        GetPoiByIdDownloadManager.cancelRequest(requestKey)
    }
}
