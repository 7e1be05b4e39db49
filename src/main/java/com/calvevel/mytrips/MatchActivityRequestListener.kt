package com.calvevel.mytrips

/**
 * Receives the outcome of one match request on the main thread.
 */
internal interface MatchActivityRequestListener {

    /**
     * Callback called when the request is a success.
     */
    fun onRequestSuccess()

    /**
     * Callback called when the request fails.
     */
    fun onRequestFailure(throwable: Throwable)
}
