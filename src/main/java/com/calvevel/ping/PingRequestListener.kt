package com.calvevel.ping

import androidx.annotation.VisibleForTesting

/**
 * Ping request listener
 */
@VisibleForTesting
interface PingRequestListener {
    /**
     * Notify success
     */
    fun onRequestSuccess()

    /**
     * Notify failure
     */
    fun onRequestFailure(throwable: Throwable)
}
