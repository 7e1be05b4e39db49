package com.calvevel.utils

import android.content.Context

object AppUtils {

    /**
     * When the app was installed or last updated, in milliseconds since the epoch.
     */
    @JvmStatic
    fun getAppLastUpdateTime(context: Context): Long =
        context.packageManager.getPackageInfo(context.packageName, 0).lastUpdateTime
}
