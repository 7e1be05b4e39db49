/*
 * Stores the pause time, then on resume fires a measurement request only when more than
 * minResumeIntervalMs has passed since that stored time. Both calls share the stored value, so
 * onPause must run before onResume.
 */
package com.calvevel.app.util

import android.content.Context
import com.calvevel.app.R
import com.calvevel.utils.BuildUtil
import com.calvevel.utils.Logger
import com.calvevel.utils.PreferencesHelper

object MediametrieHelper {

    const val minResumeIntervalMs: Long = 1000

    @JvmStatic
    fun onPause(context: Context) {
        PreferencesHelper.getInstance(context).saveLastPauseTime(System.currentTimeMillis())
    }

    @JvmStatic
    fun onResume(context: Context) {
        val lastPauseTime = PreferencesHelper.getInstance(context.applicationContext).lastPauseTime
        // Strict comparison: paused at t, resuming at t+800 or t+1000 sends nothing, but t+1500
        // does; non-release builds only log.
        if (System.currentTimeMillis() - lastPauseTime > minResumeIntervalMs) {
            if (BuildUtil.isRelease()) {
                StatHelper.sendStat(context.applicationContext, context.getString(R.string.mediametrie_url))
            } else {
                Logger.d("time to call : " + context.getString(R.string.mediametrie_url) + " (not sent)")
            }
        }
    }
}
