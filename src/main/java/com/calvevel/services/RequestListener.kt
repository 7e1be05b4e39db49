package com.calvevel.services

/**
 * Result of one request made through CalvevelDownloadManager, delivered on the main thread.
 */
interface RequestListener<T> {

    fun onRequestSuccess(response: T)

    fun onRequestFailure(throwable: Throwable)
}
