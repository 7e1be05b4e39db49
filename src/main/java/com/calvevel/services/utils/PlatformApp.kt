/*
 * Declares the site id and flags that each environment object supplies.
 */
package com.calvevel.services.utils

interface PlatformApp {
    
    val xitiSiteid: String
    
    val isAdjustProd: Boolean
    
    val isAppNexusProd: Boolean
    
    val isDoubleClickProd: Boolean
    
    val isXitiDebug: Boolean
}
