/*
 * Posts a new value only when it differs, by equals, from the current one.
 */
package com.calvevel.mappygps.utils.extensions

import androidx.lifecycle.MutableLiveData

fun <T> MutableLiveData<T>.updateIfNeeded(value: T) {
    if (this.value != value) {
        postValue(value)
    }
}
