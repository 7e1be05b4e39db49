/*
 * Instance wrapper over static MultiPathOptionUtil calls that supplies the held Context. Callers
 * then pass only a params holder or a transport-mode holder.
 */
package com.calvevel.app.pages.multipath.requests

import android.content.Context
import com.calvevel.app.pages.options.MultiPathOptionUtil
import com.calvevel.app.routes.MultiPathTransportModesHolder
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson

class MultiPathOptionUtilAccessor(private val context: Context) {
    /**
     * The result comes directly from MultiPathOptionUtil for this Context.
     */
    fun fillMultiPathParamsBuilder(holder: MultiPathParamsHolder): MultiPathParamsHolder {
        return MultiPathOptionUtil.fillMultiPathParamsBuilder(context, holder)
    }

    /**
     * Picks the selected transport mode from the given holder using this Context.
     */
    fun getSelectedModeKey(transportModesHolder: MultiPathTransportModesHolder): TransportModeStoreJson {
        return MultiPathOptionUtil.getSelectedModeKey(context, transportModesHolder)
    }

    /**
     * Read through on every access and uses no Context.
     */
    val skippedProviders: List<String> get() {
        return MultiPathOptionUtil.skippedProviders
    }
}
