/*
 * Holds in-flight request subscriptions for its subclasses: one unkeyed slot for single-request
 * managers and a concurrent map keyed per caller, with methods to release one entry or all of
 * them.
 */
package com.calvevel.services

import io.reactivex.disposables.Disposable
import java.util.concurrent.ConcurrentHashMap

abstract class DownloadManager {

    internal var disposable: Disposable? = null
    internal val disposables = ConcurrentHashMap<String, Disposable>()

    fun cancelRequest() {
        CalvevelDownloadManager.cancelDisposable(disposable)
        disposable = null
    }

    fun cancelRequests() {
        disposables.forEach {
            it.value.dispose()
        }
        disposables.clear()
    }

    fun cancelRequest(key: String) {
        CalvevelDownloadManager.cancelDisposable(disposables.remove(key))
    }
}
