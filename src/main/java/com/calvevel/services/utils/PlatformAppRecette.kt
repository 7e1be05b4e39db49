/*
 * Supplies the PlatformApp values for the RECETTE platform, with every prod flag false and debug
 * true; PlatformAppUtil also falls back to this object when the default platform is not PROD.
 */
package com.calvevel.services.utils

internal object PlatformAppRecette : PlatformApp {

    private val xitiDebug = true

    private val xitiSiteId = "509868"

    private val adjustProd = false

    private val appNexusProd = false

    private val doubleClickProd = false

    override val xitiSiteid: String
        get() = xitiSiteId

    override val isAdjustProd: Boolean
        get() = adjustProd

    override val isAppNexusProd: Boolean
        get() = appNexusProd

    override val isDoubleClickProd: Boolean
        get() = doubleClickProd

    override val isXitiDebug: Boolean
        get() = xitiDebug
}
