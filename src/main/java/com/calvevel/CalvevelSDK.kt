package com.calvevel

import android.content.Context
import com.calvevel.services.requests.CalvevelWebServiceManager
import com.calvevel.services.utils.PlatformConfig

/**
 * Start of the web services: the platform chosen, then the client that calls them.
 */
object CalvevelSDK {

    @JvmStatic
    fun initialize(context: Context) {
        PlatformConfig.initialize(context)
        if (!CalvevelWebServiceManager.isInitialized()) {
            CalvevelWebServiceManager.initialize(context)
        }
    }
}
