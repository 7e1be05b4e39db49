/*
 * Passes the loaded color store to the listener, then calls the keyless cancelRequest of
 * GetRubricColorsDownloadManager.
 */
package com.calvevel.services

import com.calvevel.webservices.resource.json.rubrics.RubricColorsStore
import io.reactivex.functions.Consumer

internal class RubricColorsSuccessConsumer(
    private val listener: RequestListener<RubricColorsStore>
) : Consumer<RubricColorsStore> {
    override fun accept(store: RubricColorsStore) {
        listener.onRequestSuccess(store)
        GetRubricColorsDownloadManager.cancelRequest()
    }
}
