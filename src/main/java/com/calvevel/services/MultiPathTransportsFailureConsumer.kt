/*
 * Passes a transport-mode request error to its listener, then cancels the manager's single tracked
 * transport request.
 */
package com.calvevel.services

import io.reactivex.functions.Consumer

class MultiPathTransportsFailureConsumer(
        private val listener: RequestListener<*>
) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        listener.onRequestFailure(e)
        MultiPathDownloadManager.cancelGetMultiPathTransportsRequest()
    }
}
