/*
 * Clears the Mapbox offline ambient cache. When Mapbox has no instance or offline support is
 * unavailable, the request is kept as a flag in preferences. requestCleanAmbientCache either
 * clears the cache at once or sets the flag, and cleanAmbientCacheIfNeeded later does the pending
 * clean.
 */
package com.calvevel.app.util

import android.content.Context
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.offline.OfflineManager
import com.calvevel.utils.PreferencesHelper

object OfflineUtil {

    private fun isOfflineAvailable(): Boolean =
        Mapbox.hasInstance() && OfflineManager.isAvailable()

    @JvmStatic
    fun cleanAmbientCacheIfNeeded(context: Context) {
        val preferencesHelper = PreferencesHelper.getInstance(context)
        if (preferencesHelper.isCleanAmbientCacheRequested && isOfflineAvailable()) {
            OfflineManager.getInstance(context).cleanAmbientCache()
            // The flag is reset only after the clean call is made, so a request stays pending
            // until offline support is present.
            preferencesHelper.isCleanAmbientCacheRequested = false
        }
    }

    @JvmStatic
    fun requestCleanAmbientCache(context: Context) {
        if (isOfflineAvailable()) {
            OfflineManager.getInstance(context).cleanAmbientCache()
        } else {
            PreferencesHelper.getInstance(context).isCleanAmbientCacheRequested = true
        }
    }
}
