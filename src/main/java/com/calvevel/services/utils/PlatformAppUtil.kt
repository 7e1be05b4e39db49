/*
 * Keeps the PlatformApp for the running platform and forwards every getter to it.
 */
package com.calvevel.services.utils

import android.content.Context
import kotlin.jvm.JvmStatic

object PlatformAppUtil {
    private fun resolveDefaultApp(): PlatformApp =
            if (PlatformConfig.defaultPlatform == PlatformConfig.Platform.PROD) PlatformAppProd else PlatformAppRecette

    /**
     * Set from PlatformConfig.defaultPlatform so the getters work before initialize; any default
     * other than PROD gives PlatformAppRecette.
     */
    private var current: PlatformApp = resolveDefaultApp()

    @JvmStatic
    fun getXitiSiteid(): String = current.xitiSiteid

    @JvmStatic
    fun initialize(context: Context) {
        // Matching is exact, so an unknown or lowercase name such as "prod" falls back to the
        // default.
        current = when (PlatformConfig.getPlatform(context)) {
            "PROD" -> PlatformAppProd
            "RECETTE" -> PlatformAppRecette
            "SNAP" -> PlatformAppSnap
            else -> resolveDefaultApp()
        }
    }

    @JvmStatic
    val isAdjustProd: Boolean
        get() = current.isAdjustProd

    @JvmStatic
    val isAppNexusProd: Boolean
        get() = current.isAppNexusProd

    @JvmStatic
    fun isDoubleClickProd(): Boolean = current.isDoubleClickProd

    @JvmStatic
    val isXitiDebug: Boolean
        get() = current.isXitiDebug

}
