/*
 * Keeps the config store in config.json in the cache directory by delegating to CacheManager.
 * CalvevelConfigStore.fromCache decodes reads, and a missing or unreadable file gives null.
 */
package com.calvevel.webservices.resource.json

import android.content.Context
import com.calvevel.webservices.resource.json.config.CalvevelConfigStore

object ConfigCacheManager : ICacheManager<CalvevelConfigStore> {
    const val FILE_NAME = "config.json"

    override fun getFromCache(context: Context): CalvevelConfigStore? {
        return CacheManager.fromCache(context, FILE_NAME) { CalvevelConfigStore.fromCache(it) }
    }

    override fun save(context: Context, data: CalvevelConfigStore) {
        CacheManager.toCache(context, data, FILE_NAME)
    }

    override fun clear(context: Context): Boolean {
        return CacheManager.clear(context, FILE_NAME)
    }
}
