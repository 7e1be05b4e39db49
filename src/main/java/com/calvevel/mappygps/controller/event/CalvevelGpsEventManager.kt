/*
 * Broadcasts events to listeners that are held only by weak reference. Each delivery runs in a
 * coroutine on the given dispatcher.
 */
package com.calvevel.mappygps.controller.event

import com.calvevel.mappygps.model.event.CalvevelGpsEvent

import java.lang.ref.WeakReference

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * If you write a test implement a custom dispatcher.
 * See [Dispatchers.Main]
 *
 */
class CalvevelGpsEventManager(dispatcher: CoroutineContext = Dispatchers.Main) : ICalvevelGpsEventManager {

    private val scope = CoroutineScope(Job() + dispatcher)

    private val listeners = mutableListOf<WeakReference<GpsEventListener?>>()

    override fun register(listener: GpsEventListener) {
        // Removing any existing entry first keeps one entry per listener, so registering the same
        // listener twice still gives one call per event.
        unregister(listener)
        listeners.add(WeakReference(listener))
    }

    override fun unregister(listener: GpsEventListener) {
        // Entries whose referent was collected stay in the list and are skipped by trigger.
        listeners.removeAll { it.get() === listener }
    }

    override fun trigger(event: CalvevelGpsEvent) {
        listeners.forEach {
            it.get()?.let {
                // Each listener gets its own coroutine, so trigger returns before any onEvent
                // runs.
                scope.launch {
                    it.onEvent(event)
                }
            }
        }
    }

    override fun isRegistered(listener: GpsEventListener) =
        listeners.any { it.get() === listener }
}
