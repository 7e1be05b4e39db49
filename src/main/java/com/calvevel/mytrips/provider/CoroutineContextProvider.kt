/*
 * Supplies the IO and Main coroutine dispatchers through overridable properties; Default uses both
 * unchanged.
 */
package com.calvevel.mytrips.provider

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

interface CoroutineContextProvider {
    val io: CoroutineContext
        get() = Dispatchers.IO
    val main: CoroutineContext
        get() =  Dispatchers.Main
    /**
     * Default provider
     */
    class Default : CoroutineContextProvider
}
