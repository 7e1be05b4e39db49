/*
 * Loads the native common and navigator libraries, and between the two loads makes sure the common
 * HTTP service factory holds a service. When no service is registered, the module's singleton HTTP
 * service is installed. When a different one is registered, an error is logged and the registered
 * service stays in place. The isLoaded flag lets later calls skip all of this work.
 */
package com.mapbox.navigator

import com.mapbox.base.common.logger.model.Message
import com.mapbox.base.common.logger.model.Tag
import com.mapbox.common.HttpServiceFactory
import com.mapbox.common.core.module.CommonSingletonModuleProvider

/**
 * Navigation Native static initializer.
 */
class NavNativeStaticInitializer {
    companion object {
        private const val TAG = "MapboxNavNative"
        private const val MAPBOX_COMMON_LIBRARY = "mapbox-common"
        private const val NAVIGATOR_ANDROID_LIBRARY = "navigator-android"

        /**
         * This is set only after both libraries load without throwing, so a failed load leaves it
         * false and a later call tries again.
         */
        @JvmField
        @Volatile
        var isLoaded = false

        /**
         * Loads mapbox-common and navigator libraries.
         */
        @JvmStatic
        fun loadRequiredDependencies() {
            if (!isLoaded) {
                System.loadLibrary(MAPBOX_COMMON_LIBRARY)
                // A null instance means no service is registered, so the module singleton is
                // installed.
                if (HttpServiceFactory.getInstance() == null) {
                    HttpServiceFactory.setUserDefined(
                        CommonSingletonModuleProvider.getHttpServiceInstance(),
                    )
                } else {
                    val currentHttpServiceInstance = HttpServiceFactory.getInstance()
                    // The comparison is by identity. An existing service that is this same module
                    // instance is left in place, and any other instance is logged as an error.
                    if (currentHttpServiceInstance !== CommonSingletonModuleProvider.getHttpServiceInstance()) {
                        CommonSingletonModuleProvider.getLoggerInstance().e(
                            Tag(TAG),
                            Message(
                                """
                                    |User defined HTTP service instance not provided from the module implementation.
                                    |Module: ${CommonSingletonModuleProvider.getHttpServiceInstance()}
                                    |but present is: $currentHttpServiceInstance
                                    |Are you calling HttpServiceFactory.setUserDefined() correctly?
                                """.trimMargin(),
                            ),
                        )
                    }
                }
                // The navigator library loads last, after the HTTP service check, whichever branch
                // ran.
                System.loadLibrary(NAVIGATOR_ANDROID_LIBRARY)
            }
            isLoaded = true
        }
    }
}
