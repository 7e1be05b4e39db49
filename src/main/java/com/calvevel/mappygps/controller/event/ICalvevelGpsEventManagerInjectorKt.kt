@file:JvmName("ICalvevelGpsEventManagerInjectorKt")

package com.calvevel.mappygps.controller.event

import kotlin.properties.ReadOnlyProperty

/**
 * Use as `val m by calvevelGpsEventManager()` to get the shared manager.
 */
fun calvevelGpsEventManager(): ReadOnlyProperty<Any?, ICalvevelGpsEventManager> = ICalvevelGpsEventManagerInjector

//Direct access to the instance
fun calvevelGpsEventManagerInstance(): CalvevelGpsEventManager = ICalvevelGpsEventManagerInjector.manager
