/*
 * Keeps one in-memory config store for the process and loads it through
 * CalvevelDownloadManager.getConfig. getCalvevelConfigStore answers from memory when it can;
 * otherwise it starts a single request, guarded by the requesting flag. On success the result is
 * saved to the cache manager and kept in memory. On failure the listener gets the cached config,
 * then the in-memory one, and otherwise onError. fetch loads without a listener, getBanner reads
 * only what is in memory, and reinitialize clears both copies before fetching again.
 */
package com.calvevel.webservices.resource.json.config

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.calvevel.services.CalvevelDownloadManager
import com.calvevel.services.RequestListener
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.json.ConfigCacheManager

object CalvevelConfigHelper {

    @VisibleForTesting
    interface Listener {
        fun onConfigGet(result: CalvevelConfigStore)
        fun onError()
    }

    @VisibleForTesting
    var configStore: CalvevelConfigStore? = null

    @VisibleForTesting
    var requesting = false

    @VisibleForTesting
    @set:VisibleForTesting
    var cacheManager = ConfigCacheManager

    fun fetch(context: Context) = getCalvevelConfigStore(context, null)

    /**
     * This returns null until a config has been loaded into memory.
     */
    fun getBanner(id: String): CalvevelConfigBanner? = configStore?.getBanner(id)

    @VisibleForTesting
    fun getCalvevelConfigStore(context: Context, listener: Listener?) {
        // A call made while a request is pending returns without notifying its listener, so only
        // the caller that started the request is answered.
        if (requesting) {
            return
        }

        configStore?.let {
            listener?.onConfigGet(it)
            return
        }
        // The flag is set before getConfig so that a second call arriving before the response is
        // rejected.
        requesting = true
        CalvevelDownloadManager.getConfig(object : RequestListener<CalvevelConfigStore> {
            override fun onRequestFailure(throwable: Throwable) {
                onGetCalvevelConfigStoreError(context, throwable, listener)
            }

            override fun onRequestSuccess(result: CalvevelConfigStore) {
                onGetCalvevelConfigStoreSuccess(context, result, listener)
            }
        })
    }

    @VisibleForTesting
    fun onGetCalvevelConfigStoreError(context: Context, throwable: Throwable, listener: Listener?) {
        // The flag is cleared first so that later calls can retry even when there is no listener.
        requesting = false
        Logger.w(throwable)
        // Fall back to the cached config, then to the one already in memory
        listener?.let {
            // This fallback runs only when a listener is given; a listener-less fetch just logs
            // and leaves configStore as it was.
            val cache = cacheManager.getFromCache(context)
            if (cache != null) {
                configStore = cache
                it.onConfigGet(cache)
                return
            }
            if (configStore != null) {
                it.onConfigGet(configStore!!)
                return
            }
            it.onError()
        }
    }

    @VisibleForTesting
    fun onGetCalvevelConfigStoreSuccess(context: Context, result: CalvevelConfigStore, listener: Listener?) {
        // The result is saved to the cache before configStore and the flag change, so the listener
        // receives a config that is already cached.
        cacheManager.save(context, result)
        configStore = result
        requesting = false
        listener?.onConfigGet(result)
    }

    fun reinitialize(context: Context) {
        // Both copies must be cleared, or the early return in getCalvevelConfigStore would skip the
        // request.
        configStore = null
        cacheManager.clear(context)
        fetch(context)
    }
}
