/*
 * Configures the Adjust SDK and reports foreground changes to it. init builds the configuration
 * and then registers a lifecycle listener that forwards every activity's resume and pause to
 * Adjust. Activities resumed before init runs are not reported.
 */
package com.calvevel.app.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.calvevel.app.CalvevelApplication
import com.calvevel.app.R
import com.calvevel.services.utils.PlatformAppUtil
import com.calvevel.utils.PreferencesHelper

object AdjustHelper {

    /**
     * These are compared without regard to case against the stored phone-provider partner, and
     * each one selects its own tracker string resource.
     */
    internal const val SFR_PARTNER = "sfr"
    internal const val WIKO_PARTNER = "wiko"
    internal const val BOUYGUES_PARTNER = "bouygues"

    @JvmStatic
    fun init(application: CalvevelApplication) {
        updateAdjustParams(application)
        application.registerActivityLifecycleCallbacks(ActivityLifecycleListener())
    }

    @JvmStatic
    fun updateAdjustParams(context: Context) {
        // This flag sets both environment and log level: production with logs suppressed, or
        // sandbox with info logs.
        val adjustProd = PlatformAppUtil.isAdjustProd
        // A partner that matches none of the constants, including the default used when none is
        // stored, leaves customTracker null, so no default tracker is set.
        val phoneProviderPartner = PreferencesHelper.getInstance(context).getPhoneProviderPartnerOrDefault("")!!
        val customTracker = when{
            SFR_PARTNER.equals(phoneProviderPartner, ignoreCase = true) -> context.getString(R.string.adjust_sfr_tracker)
            WIKO_PARTNER.equals(phoneProviderPartner, ignoreCase = true) -> context.getString(R.string.adjust_wiko_tracker)
            BOUYGUES_PARTNER.equals(phoneProviderPartner, ignoreCase = true) -> context.getString(R.string.adjust_bouygues_tracker)
            else -> null
        }
        val adjustConfig = AdjustConfig(context,
                context.getString(R.string.adjust_token),
                if (adjustProd) AdjustConfig.ENVIRONMENT_PRODUCTION else AdjustConfig.ENVIRONMENT_SANDBOX,
                true).apply {
            setLogLevel(if (adjustProd) LogLevel.SUPRESS else LogLevel.INFO)
            customTracker?.let { setDefaultTracker(it) }
        }

        // The method is public and may run again after init; each call builds a new config from
        // the current preferences and passes it to Adjust.onCreate.
        Adjust.onCreate(adjustConfig)
    }

    private class ActivityLifecycleListener : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        /**
         * Only resume and pause are forwarded; the other callbacks are left empty.
         */
        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }
}
