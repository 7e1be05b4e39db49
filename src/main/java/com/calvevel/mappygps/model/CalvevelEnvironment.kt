/*
 * Maps each platform configuration to the base URL of a routing server. from converts
 * PlatformConfig.Platform one-to-one, so a new platform value needs a matching constant here.
 */
package com.calvevel.mappygps.model

import com.calvevel.services.utils.PlatformConfig

enum class CalvevelEnvironment(val baseUrl: String) {
    SNAP("http://routemm.mappysnap.net"),
    RECETTE("http://routemm.mappyrecette.net"),
    PROD("https://routemm.calvevel.net");

    companion object {
        fun from(platform: PlatformConfig.Platform): CalvevelEnvironment {
            return when(platform) {
                PlatformConfig.Platform.PROD -> PROD
                PlatformConfig.Platform.RECETTE -> RECETTE
                PlatformConfig.Platform.SNAP -> SNAP
            }
        }
    }
}
