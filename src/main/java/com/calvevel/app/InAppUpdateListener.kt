/*
 * Callback told when an in-app update finishes downloading, receiving the manager.
 */
package com.calvevel.app

import com.google.android.play.core.appupdate.AppUpdateManager

interface InAppUpdateListener {
    fun onInAppUpdateDownloaded(appUpdateManager: AppUpdateManager)
}
