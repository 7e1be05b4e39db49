/*
 * Completion action for the single-tab load; it cancels its key in GetPoiByIdDownloadManager.
 */
package com.calvevel.services

import io.reactivex.functions.Action

internal class PoiTabCancelAction(private val requestKey: String) : Action {
    override fun run() {
        GetPoiByIdDownloadManager.cancelRequest(requestKey)
    }
}
