package com.pellenia

import android.content.Context
import androidx.annotation.IntRange
import com.calvevel.app.util.CalvevelAppBuildUtil
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.utils.BuildUtil
import com.calvevel.utils.Logger
import com.calvevel.utils.PreferencesHelper
import okhttp3.OkHttpClient

/**
 * Facade over the DataXY Location SDK.
 */
object DataXYHelper {
    /**
     * Application identifier handed to the SDK at initialization.
     */
    const val appId = "16"

    @Deprecated("Remove when people have migrated to this version (beginning of 2021")
    private fun migrateLegacySettings(context: Context) {
        // One-time move of the old DTS switch to the server tier setting. Clearing the old flag
        // makes later calls do nothing.
        if (DataXYPreferences.isDtsEnabled(context)) {
            DataXYPreferences.setServerTierEnabled(context, true)
            DataXYPreferences.disableDts(context)
        }
    }

    /**
     * Initializes DataXY Location SDK.
     *
     * @param context Application context
     * @param httpClient HttpClient instance to be used by SDK components
     */
    fun initializeDataXY(
        context: Context,
        httpClient: OkHttpClient,
    ) {
        // Order matters. PlatformConfig must be ready before updatePlatformConfig reads its URL.
        // Migration runs before the server tier URL and enable state are applied, so both see the
        // migrated settings.
        PlatformConfig.initialize(context)

        SdkFacade.initialize(
            context,
            appId
        )
        SdkFacade.setOkHttpClient(httpClient)

        migrateLegacySettings(context)

        updatePlatformConfig(context)

        configureDataXY(context)
    }

    interface CallBack {
        fun value(deviceId: String)
    }

    @JvmStatic
    fun getDeviceIdAsync(callback: CallBack) {
        // A known id is passed on at once. The listener is set in either case, so ids reported
        // later also reach the callback.
        if(deviceId!=null){
            callback.value(deviceId!!)
        }

        DataXYManager.instance.deviceIdListener = DeviceIdListener { callback.value(it) }
    }

    /**
     * Notifies DataXY Location SDK that a permission request was completed.
     *
     * @param context Android Activity to notify
     */
    fun onRequestPermissionsResult(context: Context) {
        SdkFacade.onRequestPermissionsResult(context)
    }

    /**
     * Updates the DataXY Location Platform configuration.
     *
     * @param context Application context
     */
    fun updatePlatformConfig(context: Context) {
        // A failure here is only logged, and initialization continues.
        if (!DataXY.setUrlServerTier(context, PlatformConfig.getUrlDtsDataXYConfig())) {
            Logger.e("Be careful, the url of dts was not set")
        }

        // Debug mode defaults to on for non-release builds. A stored preference overrides that
        // default.
        SdkFacade.activateDebugMode(
            PreferencesHelper.getInstance(context).isDataXYPlatformDebug(
                !CalvevelAppBuildUtil.isReleaseVersion()
            )
        )
    }

    /**
     * Returns the current application version.
     */
    val applicationVersion: String?
        get() = DataXYSender.applicationVersion

    /**
     * Returns the device identifier, or `null` if it is not known yet.
     */
    val deviceId: String?
        get() = DataXYSender.deviceId

    /**
     * Returns the stored identifier, or an empty string if there is none.
     */
    fun getIdentifier(context: Context): String {
        // A missing stored id is returned as an empty string, never null.
        return DataXYPreferences.getAdvertisingId(context)?:""
    }

    /**
     * Sets whether the DataXY Location SDK should use server tier.
     *
     * @param context Application context
     * @param enable `true` to enable server tier, `false` to disable it
     */
    fun enableDTS(
        context: Context,
        enable: Boolean,
    ) {
        // Re-applies the configuration so the enabled state is recomputed after the change.
        DataXY.enableServerTier(context, enable)
        configureDataXY(context)
    }

    /**
     * Returns whether the DataXY Location SDK uses the server tier.
     */
    fun isDTSEnabled(): Boolean = DataXY.isUrlServerTierEnabled()

    /**
     * Sets whether DataXY profiling should be enabled.
     *
     * @param context Application context
     * @param enable `true` to enable profiling, `false` to disable it
     */
    fun enableProfiling(context: Context, enable: Boolean) {
        DataXY.enableProfiling(context, enable)
    }

    /**
     * Returns whether DataXY profiling is enabled.
     */
    fun isProfilingEnabled(): Boolean = DataXY.isProfilingEnabled()

    /**
     * Sets whether MAdvertise is enabled.
     *
     * @param context Application context
     * @param enableMAdvertise `true` to enable it, `false` to disable it
     */
    fun enableMAdvertise(context: Context, enableMAdvertise: Boolean) {
        DataXYManager.setAdvertiseEnabled(context, enableMAdvertise)
    }

    /**
     * Sets whether the anonymous studies log is enabled.
     *
     * @param context Application context
     * @param enable `true` to enable it, `false` to disable it
     */
    fun enableAnonymousStudiesLog(
        context: Context,
        enable: Boolean,
    ) {
        DataXY.enableAnonymousStudiesLog(context, enable)
        // Re-applies the configuration so the enabled state is recomputed after the change.
        configureDataXY(context)
    }

    /**
     * Returns whether the anonymous studies log is enabled.
     */
    fun isAnonymousStudiesLogEnabled(): Boolean {
        return DataXY.isAnonymousStudiesLogEnabled()
    }

    /**
     * Sets whether the DataXY worker scheduling is enabled.
     *
     * To be used mostly when running tests.
     *
     * @param context Application context
     * @param workerEnable `true` to enable the worker scheduling, `false` to disable it
     */
    fun setConfigureEnableForTest(
        context: Context,
        workerEnable: Boolean,
    ) {
        // The preference is saved first, so isConfigureEnable and configureDataXY read the new
        // value.
        val pref = PreferencesHelper.getInstance(context)
        pref.saveDataXyWorkerSchedulerEnable(workerEnable)

        setEnableConfig(context, workerEnable)
    }

    /**
     * Returns `true` if the DataXY worker scheduling is enabled. `false` otherwise.
     *
     * To be used mostly when running tests.
     *
     * @param context Application context
     */
    fun isConfigureEnable(context: Context): Boolean {
        // When nothing was saved, this falls back to the SDK's own enabled state.
        return PreferencesHelper.getInstance(context).isDataXYWorkerSchedulerEnable(DataXY.isEnabled())
    }

    private fun setEnableConfig(context: Context, enable: Boolean){
        val configurationBase = ConfigurationBase().apply {
            // Only the enable flag is set on this configuration.
            mEnable = enable
        }
        DataXYManager.configure(context, configurationBase)
    }

    /**
     * Sets whether events logging is enabled.
     *
     * @param context Application context
     * @param enable `true` to enable events logging, `false` to disable
     */
    fun enableEventsLog(context: Context?, enable: Boolean) {
        DataXYManager.setEventsEnabled(context, enable)
    }

    /**
     * Returns `true` if events logging is enabled. `false` otherwise.
     */
    fun isEventsLogEnabled(): Boolean {
        return DataXYManager.isEventsEnabled()
    }

    /**
     * Sets the maximum delay between two data delivery operations.
     *
     * @param context Application context
     * @param maxTime Time in minutes, must be >= 1
     */
    fun setWorkerMaxTimeInterval(
        context: Context,
        @IntRange(from = 1)
        maxTime: Int,
    ) {
        val configurationBase = ConfigurationBase().apply {
            // Minutes are converted to milliseconds in Long arithmetic, so large values cannot
            // overflow Int. For example, 5 becomes 300000.
            mMaximumInterval = maxTime * 60000L
        }

        DataXYManager.configure(context, configurationBase)
    }

    /**
     * Returns the maximum delay between two data delivery operations, in minutes.
     */
    val workerMaxTimeInterval: Long
        get() = DataXYPreferences.getMaxInterval() / 60000

    /**
     * Sets the minimal delay between two data delivery operations.
     *
     * @param context Application context
     * @param minTime Time in minutes, must be >= 1
     */
    fun setWorkerMinTimeInterval(
        context: Context,
        @IntRange(from = 1)
        minTime: Int,
    ) {
        val configurationBase = ConfigurationBase().apply {
            mInterval = minTime * 60000L
        }

        DataXYManager.configure(context, configurationBase)
    }

    /**
     * Returns the minimal delay between two data delivery operations, in minutes.
     */
    val workerMinTimeInterval: Long
        get() = DataXYPreferences.getPeriodicalTime() / 60000

    /**
     * Sets the minimal amount of location points required for the data to be stored for delivery.
     *
     * @param context Application context
     * @param minPoint Minimal number of points, must be >= 0
     */
    fun setWorkerMinLocationToSend(context: Context, @IntRange(from = 0) minPoint: Int) {
        val configurationBase = ConfigurationBase().apply {
            mMinimumNbPoints = minPoint
        }

        DataXYManager.configure(context, configurationBase)
    }

    /**
     * Returns the minimal amount of location points required for the data to be stored for delivery.
     */
    val workerMinLocationToSend: Int
        get() = DataXYPreferences.getMinimumPoints()

    /**
     * Sets the minimal amount of location points to be collected before data is stored for delivery.
     *
     * @param context Application context
     * @param minPoint Minimal number of points, must be >= 0
     */
    fun setMinLocationToSend(
        context: Context,
        @IntRange(from = 0) minPoint: Int
    ) {
        DataXYPreferences.setReceiverMinPoints(context, minPoint)
    }

    /**
     * Returns the minimal amount of location points to be collected before data is stored for delivery.
     */
    val minLocationToSend: Int
        get() = DataXYPreferences.getReceiverMinPoints()

    /**
     * Sets the minimal interval between location updates to be collected.
     *
     * @param context Application context
     * @param minTime New time in minutes, must be >= 1
     */
    fun setMinTimeInterval(
        context: Context,
        @IntRange(from = 1) minTime: Int
    ) {
        // Stored in milliseconds, so 2 minutes is stored as 120000.
        DataXYPreferences.setReceiverMinInterval(context, minTime * 60000L)
    }

    /**
     * Returns the minimal interval between location updates to be collected, in minutes.
     */
    val minTimeInterval: Long
        get() = DataXYPreferences.getReceiverMinInterval() / 60000

    private fun configureDataXY(context: Context) {
        // In non-release builds, the worker-scheduler preference can also switch the feature off.
        // Release builds follow DataXY.isEnabled() alone.
        val feature = if (!BuildUtil.isRelease()) {
            isConfigureEnable(context) && DataXY.isEnabled()
        } else {
            DataXY.isEnabled()
        }

        val configuration = Configuration.Builder()
            .enable(feature)
            .build()

        DataXY.configure(context, configuration)
    }
}
