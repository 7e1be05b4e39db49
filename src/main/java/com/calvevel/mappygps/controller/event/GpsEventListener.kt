/*
 * Receiver of GPS events, expected to be called on the UI thread.
 */
package com.calvevel.mappygps.controller.event

import androidx.annotation.UiThread

import com.calvevel.mappygps.model.event.CalvevelGpsEvent

interface GpsEventListener {
    @UiThread
    fun onEvent(event: CalvevelGpsEvent)
}
