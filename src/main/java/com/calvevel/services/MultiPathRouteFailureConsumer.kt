/*
 * Forwards a route request error to its listener, then cancels and removes that request's entry
 * using the key it was stored under.
 */
package com.calvevel.services

import io.reactivex.functions.Consumer

class MultiPathRouteFailureConsumer(
        private val listener: RequestListener<*>,
        private val key: String
) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        listener.onRequestFailure(e)
        MultiPathDownloadManager.cancelGetMultiPathRouteRequest(key)
    }
}
