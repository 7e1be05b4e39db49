/*
 * Holds banner identifier constants and a helper that turns a URL string into a Uri and launches
 * an external chooser intent from the given activity.
 */
package com.calvevel.app.common.view

import android.app.Activity
import android.net.Uri
import com.calvevel.utils.IntentUtil

object CalvevelConfigBannerHelper {
    const val ID_HOME = "home"
    const val ID_POI = "poi"
    const val ID_ADDRESS = "address"
    const val ID_ADDRESS_NO_TOWN = "address-no-town"
    const val ID_GPS = "gps"
    const val ID_MULTIPATH = "multipath"

    fun openIntent(activity: Activity, url: String, title: String) {
        val uri = Uri.parse(url)
        val intentChooseUriExternal = IntentUtil.getIntentChooseUriExternal(activity, uri, title)
        // When IntentUtil returns null, nothing is launched.
        if (intentChooseUriExternal != null) {
            activity.startActivity(intentChooseUriExternal)
        }
    }
}
