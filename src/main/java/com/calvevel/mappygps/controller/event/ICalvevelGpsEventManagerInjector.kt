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
