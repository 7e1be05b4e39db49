/*
 * Callback notified when a transport line icon has finished showing its content.
 */
package com.calvevel.app.view

interface TransportModeMarkerCallback {
    fun onMarkerReady()
}
