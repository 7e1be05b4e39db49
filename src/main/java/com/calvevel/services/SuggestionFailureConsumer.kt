/*
 * Passes a suggestion request error to its listener, then cancels the manager's tracked suggestion
 * request.
 */
package com.calvevel.services

import io.reactivex.functions.Consumer

class SuggestionFailureConsumer(
        private val listener: RequestListener<*>
) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        listener.onRequestFailure(e)
        SuggestionDownloadManager.cancelRequest()
    }
}
