@file:JvmName("ACalvevelGPSControllerKt")

package com.calvevel.mappygps.controller.gps

/**
 * Snapshot, so iterating the result is unaffected by later changes to the source.
 */
internal fun <T> List<T>.copy(): List<T> = mutableListOf<T>().also {
    it.addAll(this)
}
