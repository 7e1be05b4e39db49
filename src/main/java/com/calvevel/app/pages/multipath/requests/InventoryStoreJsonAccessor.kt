/*
 * Delegates to the shared InventoryStoreJsonHelper instance: fetch asks it to load with the held
 * Context, and the holder property reads its transport modes.
 */
package com.calvevel.app.pages.multipath.requests

import android.content.Context
import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper
import com.calvevel.app.routes.MultiPathTransportModesHolder

class InventoryStoreJsonAccessor(private val context: Context) {
    /**
     * Nothing is returned; any loaded state is read back later through
     * multiPathTransportModesHolder.
     */
    fun fetch() {
        InventoryStoreJsonHelper.getInstance().get(context)
    }

    val multiPathTransportModesHolder: MultiPathTransportModesHolder get() {
        return InventoryStoreJsonHelper.getInstance().multiPathTransportModesHolder
    }
}
