/*
 * Fixed integer request codes kept in one place so callers use the same values.
 */
package com.calvevel.utils

object RequestCodeUtils {
    const val LOGIN_REQUEST_CODE = 2002
    const val PANORAMIC_REQUEST_CODE = 111
    const val MICROPHONE_REQUEST_CODE = 555
    const val IN_APP_UPDATE_FLEXIBLE_REQUEST_CODE = 101
    const val IN_APP_UPDATE_IMMEDIATE_REQUEST_CODE = 102
}
