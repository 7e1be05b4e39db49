/*
 * Supplies the production values of PlatformApp: every prod flag is true and the debug flag is
 * false, each held in a private constant and exposed through an overriding getter.
 */
package com.calvevel.services.utils

object PlatformAppProd : PlatformApp {
    private val xitiDebug = false

    
    private val xitiSiteId = "509872"

    private val adjustProd = true

    private val appNexusProd = true

    private val doubleClickProd = true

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
