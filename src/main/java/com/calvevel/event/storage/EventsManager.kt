/*
 * Entry point for the event log: log stores a message under a stack name only while logging is
 * enabled, getEvents reads a stack back, and clear or disabling wipes the store. Each call opens
 * its own EventDataBase and closes it before returning, then notifies every registered listener.
 * initialize should run before log, since the enabled flag stays false until it is loaded or set.
 */
package com.calvevel.event.storage

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Usage
 *
 * EventsManager.log(context,stackName,message) => Log Event in the stack
 * EventsManager.getEvents(context,stackName) => Retrieve logged Event for the stack
 */
object EventsManager {

    /**
     * Copy-on-write, so listeners can be added or removed while a notification loop is iterating.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()

    private var initialized: Boolean = false

    @JvmStatic
    fun addListener(listener: Listener): Boolean {
        return listeners.add(listener)
    }

    @JvmStatic
    fun clear(context: Context) {

        // Clear Storage
        EventDataBase(context).open().use { it.clear() }

        // Send Events
        for (listener in listeners) {
            listener.onCleared()
        }
    }

    @JvmStatic
    fun clearListener(listener: Listener) {
        listeners.clear()
    }

    @JvmStatic
    fun enable(context: Context, enable: Boolean) {

        EventPreferencesHelper.enable(context, enable)

        if (!enable) {
            // Disabling wipes the stored events, so listeners first receive onCleared and then
            // onEnabled(false).
            clear(context)
        }

        // Notify listeners
        for (listener in listeners) {
            listener.onEnabled(enable)
        }
    }

    @JvmStatic
    fun initialize(context: Context) {

        if (!initialized) {
            EventPreferencesHelper.initialize(context)
            initialized = true
        }
    }

    @JvmStatic
    fun isEnabled(): Boolean = EventPreferencesHelper.isEnabled

    @JvmStatic
    fun log(context: Context, stackName: String, message: String) {

        if (isEnabled()) {
            EventDataBase(context).open().use {
                it.addEvent(System.currentTimeMillis(), stackName, message)
            }

            for (listener in listeners) {
                listener.onLogAdded(stackName)
            }
        }
    }

    @JvmStatic
    fun removeListener(listener: Listener): Boolean {
        return listeners.remove(listener)
    }

    fun getEvents(context: Context, stackName: String): List<EventLog> {
        // Reads regardless of whether logging is enabled.
        EventDataBase(context).open().use { it.getEvents(stackName) }.let { return it }
    }

    interface Listener {

        fun onEnabled(enable: Boolean)

        fun onLogAdded(stackName: String)

        fun onCleared()

    }
}
