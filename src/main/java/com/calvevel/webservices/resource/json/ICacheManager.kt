package com.calvevel.webservices.resource.json

import android.content.Context

/**
 * Per-type cache contract; each implementation owns one fixed file.
 */
interface ICacheManager<T : Cachable> {

    /**
     * Retrieve object from cache if available or null
     */
    fun getFromCache(context: Context): T?

    /**
     * Save object to cache
     */
    fun save(context: Context, data: T)

    /**
     * Delete cached object if any
     */
    fun clear(context: Context): Boolean
}
