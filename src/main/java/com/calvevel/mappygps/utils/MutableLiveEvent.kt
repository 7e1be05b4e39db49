package com.calvevel.mappygps.utils

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * A lifecycle-aware observable that sends only new updates after subscription, used for events like
 * navigation and Snackbar messages.
 *
 * This avoids a common problem with events: on configuration change (like rotation) an update
 * can be emitted if the observer is active. This LiveData only calls the observable if there's an
 * explicit call to setValue().
 */
open class MutableLiveEvent<T> : MutableLiveData<T>() {

    private val version = AtomicInteger(0)
    /**
     * Maps each caller's observer to its wrapper, so removeObserver can find what was actually
     * registered.
     */
    private val observerMap = HashMap<Observer<in T>, Observer<T>>()

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {

        // The wrapper records the current version, so a value already held is not delivered on
        // subscribe.
        val sequencedObserver = SequencedObserver(version, observer)
        observerMap[observer] = sequencedObserver

        super.observe(owner, sequencedObserver)
    }

    @MainThread
    override fun observeForever(observer: Observer<in T>) {
        val sequencedObserver = SequencedObserver(version, observer)
        observerMap[observer] = sequencedObserver

        super.observeForever(sequencedObserver)
    }

    @MainThread
    override fun removeObserver(observer: Observer<in T>) {
        // LiveData itself passes the wrapper when the owner is destroyed, so match either side.
        val key = observerMap.entries.find { it.key == observer || it.value === observer }?.key
        // Observers never registered here are ignored.
        key?.let { k ->
            observerMap.remove(k)?.let { super.removeObserver(it) }
        }
    }

    @MainThread
    override fun setValue(value: T) {
        // The version is bumped before dispatch, so wrappers see the change when super.setValue
        // notifies them.
        version.incrementAndGet()
        super.setValue(value)
    }
}
