/*
 * Keeps the inventory store in inventory.json in the cache directory by delegating to
 * CacheManager. InventoryStoreJson.fromCache decodes reads, and a missing or unreadable file gives
 * null.
 */
package com.calvevel.webservices.resource.json

import android.content.Context
import com.calvevel.webservices.resource.json.inventory.InventoryStoreJson

object InventoryCacheManager: ICacheManager<InventoryStoreJson> {
    const val FILE_NAME = "inventory.json"

    override fun getFromCache(context: Context): InventoryStoreJson? {
        return CacheManager.fromCache(context, FILE_NAME) { InventoryStoreJson.fromCache(it) }
    }

    override fun save(context: Context, data: InventoryStoreJson) {
        CacheManager.toCache(context, data, FILE_NAME)
    }

    override fun clear(context: Context): Boolean {
        return CacheManager.clear(context, FILE_NAME)
    }
}
