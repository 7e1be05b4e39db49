/*
 * Turns mode "metro" into the localized subway label; every other mode string is returned
 * unchanged.
 */
package com.calvevel.utils

import android.content.Context
import com.calvevel.app.R

internal object TransportModeToLabel {

    @JvmStatic
    fun convert(context: Context, mode: String): String {
        var mode = mode
        if ("metro" == mode) {
            mode = context.getString(R.string.public_transport_subway)
        }
        return mode
    }
}
