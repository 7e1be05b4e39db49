@file:JvmName("ICalvevelGpsEventManagerInjectorKt")

package com.calvevel.mappygps.controller.event

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Property delegate giving every user the same single manager instance.
 */
object ICalvevelGpsEventManagerInjector : ReadOnlyProperty<Any?, ICalvevelGpsEventManager> {
    val manager = CalvevelGpsEventManager()

    override fun getValue(thisRef: Any?, property: KProperty<*>): ICalvevelGpsEventManager = manager
}

/**
 * Use as `val m by calvevelGpsEventManager()` to get the shared manager.
 */
fun calvevelGpsEventManager(): ReadOnlyProperty<Any?, ICalvevelGpsEventManager> = ICalvevelGpsEventManagerInjector

//Direct access to the instance
fun calvevelGpsEventManagerInstance(): CalvevelGpsEventManager = ICalvevelGpsEventManagerInjector.manager
