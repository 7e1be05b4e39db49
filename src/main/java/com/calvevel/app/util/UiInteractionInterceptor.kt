package com.calvevel.app.util

import android.util.Log

object UiInteractionInterceptor {
    private const val DEFAULT_DELAY = 900L
    private const val INTERACTION_THRESHOLD = 100L

    private var blockedUntil = 0L

    fun getOrigin() = origin
    private var origin : String? = null // usefull for debug

    @JvmStatic
    @JvmOverloads
    fun disableUiInteraction(delay: Long = DEFAULT_DELAY, blockForDebug: Boolean = true) {
        if (CalvevelAppBuildUtil.isForTest()) { // record the trace for debug
            origin = Log.getStackTraceString(Exception())
        }
        // Delays add to the stored deadline, or to now once it has passed. For example, two 900 ms calls after
        // enable block for 1800 ms.
        blockedUntil = maxOf(blockedUntil, System.currentTimeMillis()) + delay
    }

    @JvmStatic
    fun enableUiInteraction() {
        // Interaction resumes only once more than 100 ms have passed after this call.
        blockedUntil = System.currentTimeMillis()
    }

    @JvmStatic
    fun isUiInteractionEnabled(): Boolean {
        return System.currentTimeMillis() - blockedUntil > INTERACTION_THRESHOLD
    }
}
