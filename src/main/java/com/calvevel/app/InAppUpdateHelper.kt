/*
 * Drives Google Play in-app updates for CoreActivity from shared object state: initInAppUpdate
 * must run first to create the AppUpdateManager and register the install-state listener.
 * manageInAppUpdate then chooses a flexible or immediate flow by comparing the current date with
 * two bounds derived from the app's last update time. Flexible prompts are spaced by a timestamp
 * kept in SharedPreferences. When a download is finished, found by the install-state listener or
 * by resumeUpdate, the CoreActivity listener is told. unRegisterFlexibleListener clears the
 * listener and detaches from the manager.
 */
package com.calvevel.app

import android.content.Context
import android.content.IntentSender
import android.content.SharedPreferences
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task
import com.calvevel.app.util.DateUtils
import com.calvevel.utils.AppUtils
import com.calvevel.utils.Logger
import com.calvevel.utils.RequestCodeUtils

const val IN_APP_UPDATE_PREFERENCES_NAME = "Calvevel.InAppUpdate"
const val IN_APP_UPDATE_FLEXIBLE_SHOWED_DATE = "IN_APP_UPDATE_FLEXIBLE_SHOWED_DATE"

/**
 * Month counts handed to DateUtils to derive the flexible and immediate bounds;
 * DAYS_FOR_FLEXIBLE_UPDATE spaces flexible prompts.
 */
const val TWO_MONTH_INTERVAL = 2
const val SIX_MONTH_INTERVAL = 6
const val DAYS_FOR_FLEXIBLE_UPDATE = 7

object InAppUpdateHelper {

    /**
     * Set by initInAppUpdate and cleared by unRegisterFlexibleListener; once null, download
     * notifications are dropped.
     */
    private var inAppUpdateListener: InAppUpdateListener? = null
    /**
     * lateinit: manageInAppUpdate and unRegisterFlexibleListener throw
     * UninitializedPropertyAccessException before initInAppUpdate runs; only resumeUpdate checks
     * isInitialized.
     */
    private lateinit var appUpdateManager: AppUpdateManager

    /**
     * Kept in a field so the same instance can be passed to unregisterListener.
     */
    private val installStateListener = InstallStateUpdatedListener { installState ->
        onInstallStateUpdated(installState)
    }

    @JvmStatic
    fun initInAppUpdate(coreActivity: CoreActivity) {
        // CoreActivity is stored as the InAppUpdateListener and stays referenced until
        // unRegisterFlexibleListener runs.
        inAppUpdateListener = coreActivity
        appUpdateManager = AppUpdateManagerFactory.create(coreActivity)
        appUpdateManager.registerListener(installStateListener)
    }

    @JvmStatic
    fun manageInAppUpdate(coreActivity: CoreActivity) {
        val installationDate = AppUtils.getAppLastUpdateTime(coreActivity)
        val currentDate = DateUtils.currentDate
        val twoMonthsAfterInstalled = DateUtils.getMonthAgoFromDate(TWO_MONTH_INTERVAL, installationDate)
        val sixMonthsAfterInstalled = DateUtils.getMonthAgoFromDate(SIX_MONTH_INTERVAL, installationDate)

        // The info task is requested even when neither branch below uses it.
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        when {
            // Inclusive range, so a date equal to either bound counts as flexible; when neither
            // branch matches, no update is checked.
            currentDate in twoMonthsAfterInstalled..sixMonthsAfterInstalled -> {
                checkUpdateAvailability(appUpdateInfoTask, AppUpdateType.FLEXIBLE, coreActivity)
            }

            currentDate > sixMonthsAfterInstalled -> {
                checkUpdateAvailability(appUpdateInfoTask, AppUpdateType.IMMEDIATE, coreActivity)
            }
        }
    }

    @JvmStatic
    fun resumeUpdate() {
        if (this::appUpdateManager.isInitialized) {
            // Queries the current install status, so an already downloaded update triggers the
            // same notification as the install-state listener.
            appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
                notifyIfDownloaded(appUpdateInfo)
            }
        }
    }

    @JvmStatic
    fun unRegisterFlexibleListener() {
        inAppUpdateListener = null
        appUpdateManager.unregisterListener(installStateListener)
    }

    private fun checkUpdateAvailability(
        appUpdateInfoTask: Task<AppUpdateInfo>,
        @AppUpdateType appUpdateType: Int,
        coreActivity: CoreActivity
    ) {
        appUpdateInfoTask
            .addOnSuccessListener { appUpdateInfo ->
                startUpdateIfAllowed(appUpdateType, coreActivity, appUpdateInfo)
            }
            .addOnFailureListener { exception ->
                logUpdateError(exception)
            }
    }

    private fun startUpdateIfAllowed(
        @AppUpdateType appUpdateType: Int,
        coreActivity: CoreActivity,
        appUpdateInfo: AppUpdateInfo
    ) {
        // True while the current date is before the date DateUtils derives from the last flexible
        // showing and the seven-day gap; a never-saved showing reads as 0.
        val afterSevenDaysFromLastFlexibleShowedDate = DateUtils.currentDate <
            DateUtils.getDaysAgoFromDate(
                DAYS_FOR_FLEXIBLE_UPDATE,
                getFlexibleShowedDate(coreActivity)
            )

        // Wait 7 days to showing the flexible update again
        val satisfyFlexibleCondition = appUpdateType != AppUpdateType.FLEXIBLE ||
            !afterSevenDaysFromLastFlexibleShowedDate

        // All three must hold: Play reports an update, this type is allowed, and for flexible the
        // spacing has passed; immediate ignores the spacing.
        val condition = appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
            appUpdateInfo.isUpdateTypeAllowed(appUpdateType) &&
            satisfyFlexibleCondition

        if (condition) {
            try {
                startUpdateFlow(appUpdateInfo, appUpdateType, coreActivity)
                // The date is saved only after startUpdateFlow returns without throwing, so a
                // failed launch does not start the seven-day wait.
                if (appUpdateType == AppUpdateType.FLEXIBLE) {
                    saveFlexibleUpdateShowedDate(coreActivity)
                }
            } catch (e: IntentSender.SendIntentException) {
                Logger.e(e.message ?: e.toString())
            }
        }
    }

    private fun logUpdateError(exception: Exception) {
        Logger.e(exception.message ?: exception.toString())
    }

    private fun startUpdateFlow(
        appUpdateInfo: AppUpdateInfo,
        @AppUpdateType appUpdateType: Int,
        coreActivity: CoreActivity
    ) {
        // Request code of the update flow result, per update type
        val requestCode = when (appUpdateType) {
            AppUpdateType.IMMEDIATE -> RequestCodeUtils.IN_APP_UPDATE_IMMEDIATE_REQUEST_CODE
            else -> RequestCodeUtils.IN_APP_UPDATE_FLEXIBLE_REQUEST_CODE
        }

        // The flow's result is delivered to the activity's onActivityResult under the chosen
        // request code.
        appUpdateManager.startUpdateFlowForResult(
            appUpdateInfo,
            appUpdateType,
            coreActivity,
            requestCode
        )
    }

    private fun notifyIfDownloaded(appUpdateInfo: AppUpdateInfo) {
        // Only DOWNLOADED triggers the callback; other statuses are ignored.
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            inAppUpdateListener?.onInAppUpdateDownloaded(appUpdateManager)
        }
    }

    private fun onInstallStateUpdated(installState: InstallState) {
        // Same rule as notifyIfDownloaded, applied to live install-state events.
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            inAppUpdateListener?.onInAppUpdateDownloaded(appUpdateManager)
        }
    }

    private fun saveFlexibleUpdateShowedDate(coreActivity: CoreActivity) {
        // apply writes asynchronously, but later reads in this process see the new value at once.
        getUpdatePreferences(coreActivity).edit()
            .putLong(IN_APP_UPDATE_FLEXIBLE_SHOWED_DATE, DateUtils.currentDate)
            .apply()
    }

    private fun getFlexibleShowedDate(coreActivity: CoreActivity): Long {
        // Returns 0 when no flexible prompt has been recorded.
        return getUpdatePreferences(coreActivity).getLong(IN_APP_UPDATE_FLEXIBLE_SHOWED_DATE, 0)
    }

    private fun getUpdatePreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(IN_APP_UPDATE_PREFERENCES_NAME, Context.MODE_PRIVATE)
    }
}
