/*
 * Reports a failed color list load to the listener, then calls the keyless cancelRequest of
 * GetRubricColorsDownloadManager.
 */
package com.calvevel.services

import com.calvevel.webservices.resource.json.rubrics.RubricColorsStore
import io.reactivex.functions.Consumer

internal class RubricColorsErrorHandler(
    private val listener: RequestListener<RubricColorsStore>
) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        listener.onRequestFailure(e)
        GetRubricColorsDownloadManager.cancelRequest()
    }
}
