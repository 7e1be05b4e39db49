/*
 * Wraps an observer and ignores changes until the shared counter differs from its value at
 * construction, then forwards every later value directly.
 */
package com.calvevel.mappygps.utils

import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicInteger

class SequencedObserver<T>(
    private var currentSeq: AtomicInteger,
    private val observer: Observer<in T>
) : Observer<T> {

    private val seq = currentSeq.get()

    // Skips values set before subscription, then forwards directly to the observer
    private var wrapper: Observer<in T> = Observer<T> {
        if (currentSeq.get() != seq) {
            // Swapping in the observer skips the check afterwards.
            wrapper = observer
            wrapper.onChanged(it)
        }
    }

    override fun onChanged(newValue: T) {
        wrapper.onChanged(newValue)
    }
}
