/*
 * Receives a position-update notice and a separate end-of-request callback.
 */
package com.calvevel.app.pages.multipath.requests

interface MyPositionRequestListener {
    fun onMyPositionUpdated()
    fun onRequestEnd()
}
