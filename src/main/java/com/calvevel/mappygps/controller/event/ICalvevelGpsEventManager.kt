package com.calvevel.mappygps.controller.event

import com.calvevel.mappygps.model.event.CalvevelGpsEvent

/**
 * CalvevelGpsEventManager holds listeners only by weak reference, so a listener with no other strong
 * reference can be collected and stop receiving events.
 */
interface ICalvevelGpsEventManager {

    /**
     * Register a listener
     *
     * @param listener
     * @see [GpsEventListener]
     */
    fun register(listener: GpsEventListener)

    /**
     * Unregister a listener
     *
     * @param listener
     * @see [GpsEventListener]
     */
    fun unregister(listener: GpsEventListener)

    /**
     * Will trigger onEvent in [CalvevelGpsEventManager.scope],
     * on the Main Thread unless another dispatcher was given.
     *
     * @param event
     * @see [CalvevelGpsEvent]
     */
    fun trigger(event: CalvevelGpsEvent)

    /**
     * Check whether a listener is already registered
     *
     * @param listener
     * @see [GpsEventListener]
     */
    fun isRegistered(listener: GpsEventListener): Boolean
}
