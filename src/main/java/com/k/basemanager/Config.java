/*
 * Collects the SDK's runtime settings. Scan timings, retry and backoff values, dedup and debounce
 * delays and region identifier strings come from a shared-preferences file with built-in defaults,
 * while app name, version, package, screen size, display metrics and BLE support come from the
 * Android context. The constructor loads the preference values first, then the app and device
 * data, and builds the user-agent string. Getters expose each value. getBackgroundScanPeriod picks
 * a device-specific period, parseRegions turns the stored strings into AltBeacon Region objects,
 * and refreshParams rereads the preferences so later getter calls see updated values.
 */
package com.k.basemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.k.basemanager.SdkParameter.ParametersInterface;
import com.k.basemanager.Utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;

public class Config extends ParametersInterface {

    /**
     * Reported by getVersion and appended to the user agent after sdkv/.
     */
    public final String SDK_VERSION = "1.7.1";
    public final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    public static final Uri BASE_URL = Uri.parse("https://sdk.beacon-analytics.example/api");
    public static final Uri BASE_URL_DEBUG = Uri.parse("https://dev.sdk.beacon-analytics.example/api");

    public final boolean DEBUG = false;

    @NonNull public String appName;
    public String mAppNameNormalized;
    @NonNull public String appVersion;
    @NonNull public String packageName;
    public String userAgent;
    @NonNull public String mAppToken;
    @NonNull public String mSecret;
    @NonNull public String mLoggerTag;
    public boolean hasBLE;
    public boolean wifiState = false;
    public boolean enableWifiState = false;
    public Point screenSize;
    public DisplayMetrics metrics;

    /**
     * Region identifier strings read from preferences; refreshing replaces the whole set rather
     * than changing it in place.
     */
    public ImmutableSet regions;
    public long foreground_scan_period;
    public long foreground_scan_duration;
    public long foreground_duration;
    /**
     * Stored as an int flag; getStartRanging treats only 1 as true.
     */
    public int startRanging;

    public long background_scan_period;
    public long background_scan_duration;

    public long huawei_background_scan_period;

    public int maxRetryNb;
    public long baseRetry;
    public float retryBackoff;
    public long maxRetryDelay;

    public long dedupDelta;

    public long debouncerDelay;

    /**
     * Whole number cut from a stored float; see initSdkParameters.
     */
    public int bluetooth_reset_sampling_percentage;

    public long configuration_event_check_interval;

    public long tracking_authorization_interval;


    public Config (Context context,
                   String loggerTag,
                   String appToken,
                   String secretToken) {

        // Both loaders read the shared-preferences file named by SHARED_PREFERENCE_KEY, which is
        // not declared in this class.
        initSdkParameters(context);
        initRegions(context);

        this.packageName = Optional.fromNullable(context.getPackageName()).or("unknown");
        // getIdentifier returns 0 when the app has no string resource named app_name, and appName
        // then falls back to unknown.
        int appNameId = context.getResources()
                .getIdentifier("app_name", "string", context.getPackageName());
        this.appName = Optional.fromNullable(appNameId != 0
                ? context.getResources().getText(appNameId).toString() : null)
                .or("unknown");
        // The normalized name, not the display name, goes into the user agent.
        this.mAppNameNormalized = Utils.normalizeString(appName);
        this.appVersion = getAppVersion(context);
        this.hasBLE = Utils.hasBLE(context);
        this.metrics = Utils.getMetrics(context);
        this.screenSize = Utils.getScreenRes(context);
        this.mLoggerTag = loggerTag;
        this.mAppToken = appToken;
        this.mSecret = secretToken;
        // Example: agent X, normalized name shop and version 2.0 give "X shop/2.0 sdkv/1.7.1". If
        // the http.agent property is unset, Java string concatenation inserts the text null.
        this.userAgent = System.getProperty("http.agent") + " " + mAppNameNormalized + "/" + appVersion + " sdkv/" + SDK_VERSION;
        // The device Wi-Fi status is read only when enableWifiState is true; otherwise wifiState
        // keeps its initial false until setWifiState is called.
        if (enableWifiState) {
            this.wifiState = Utils.getWifiStatus(context);
        }



    }

    @NonNull
    private String getAppVersion(Context context) {
        String appVersion;
        try {
            // Flag 0 requests no extra package data; only versionName is read.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A package without a version name also yields unknown, the same as a failed lookup.
            appVersion = Optional.fromNullable(packageInfo.versionName).or("unknown");
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "unknown";
        }
        return appVersion;
    }

    private void initRegions(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        ImmutableSet.Builder<String> builder = new ImmutableSet.Builder<>();
        // Built-in region identifiers, used when none are stored.
        Set<String> def = new HashSet<>(Arrays.asList(
                "e6b7716e-df7a-4e61-9469-6b1a1f9a11fe",
                "cb77a7ef-e3f6-4375-baed-a107205dae7f",
                "af09fc2f-bc0a-4ca1-afbf-8f1c17496783",
                "79da019a-bb25-4b07-bdbf-489e350577b9",
                "cb8c1c19-86f9-4e56-b1a0-948cb4992581",
                "7e34161f-e71a-454a-9594-09b891584f4a",
                "aab7420a-c255-4ec2-bddf-045e619140dc",
                "94301127-8936-44ed-a472-f0bf610b1523"));
        // The default set is used only when the key is absent, so a stored empty set yields no
        // regions. The strings are copied into an ImmutableSet, so later edits to the preference
        // set do not change regions.
        Set<String> prefsSet = prefs.getStringSet("com_k_sdk_parameters_regions", def);
        builder.addAll(prefsSet);
        regions = builder.build();
    }

    private void initSdkParameters(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        // When DEBUG is true, fixed values replace the stored background, sampling and interval
        // settings; the foreground, retry, dedup and debounce values below are read from
        // preferences either way.
        if (DEBUG) {
            background_scan_duration = 10000;
            background_scan_period = 20000;
            huawei_background_scan_period = 20000;
            bluetooth_reset_sampling_percentage = 10;
            configuration_event_check_interval = 5000;
            tracking_authorization_interval = 5000;
        } else {
            background_scan_duration = prefs.getLong("com_k_sdk_parameters_bg_scan_duration", 10000);
            background_scan_period = prefs.getLong("com_k_sdk_parameters_bg_scan_period", 300000);
            // Default 20 * 60 * 1000 = 1200000, computed as an int and widened to long.
            huawei_background_scan_period = prefs.getLong("com_k_sdk_parameters_bg_scan_period_huawei", 20 * 60 * 1000);
            // Stored as a float and cast to int, which drops the fraction: 12.9 becomes 12.
            bluetooth_reset_sampling_percentage = (int)prefs.getFloat("com_k_sdk_parameters_bt_reset_sampling", 10.f);
            // Default 7 * 24 * 60 * 60 * 1000 = 604800000.
            configuration_event_check_interval = prefs.getLong("com_k_sdk_parameters_config_event_check_interval", 7L * 24L * 60L * 60L * 1000L);
            // The L suffixes keep the product in long: 13 * 30 * 24 * 60 * 60 * 1000 =
            // 33696000000, which is beyond the int maximum of 2147483647.
            tracking_authorization_interval = prefs.getLong("com_k_sdk_parameters_tracking_auth_interval", 13L * 30L * 24L * 60L * 60L * 1000L);
        }

        // SharedPreferences returns a default only when the key is missing; a key stored under
        // another type makes the typed getter throw ClassCastException.
        foreground_scan_duration = prefs.getLong("com_k_sdk_parameters_fg_scan_duration", 15000);
        foreground_scan_period = prefs.getLong("com_k_sdk_parameters_fg_scan_period", 150000);
        foreground_duration = prefs.getLong("com_k_sdk_parameters_fg_duration", 35000);
        startRanging = prefs.getInt("com_k_sdk_parameters_start_ranging", 0);

        maxRetryNb = prefs.getInt("com_k_sdk_parameters_max_retry_nb", 5);
        baseRetry = prefs.getLong("com_k_sdk_parameters_base_retry", 1000);
        retryBackoff = prefs.getFloat("com_k_sdk_parameters_retry_backoff", 1.3f);
        maxRetryDelay = prefs.getLong("com_k_sdk_parameters_max_retry_delay", 5000);

        dedupDelta = prefs.getLong("com_k_sdk_parameters_dedup_delta", 2000);

        debouncerDelay = prefs.getLong("com_k_sdk_parameters_debouncer_delay", 5000);
    }

    public String getAppName() {
        return appName;
    }

    public String getAppSecret() {
        return mSecret;
    }

    public String getAppToken() {
        return mAppToken;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public long getBackgroundScanDuration() {
        return background_scan_duration;
    }

    public long getBackgroundScanPeriod() {
        // The manufacturer is lower-cased and compared ignoring case, so HUAWEI and Huawei both
        // match. On such devices at API level P or above, the Huawei period (default 1200000)
        // replaces background_scan_period (default 300000).
        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER.toLowerCase()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return huawei_background_scan_period;
        } else {
            return background_scan_period;
        }

    }

    public long getBaseRetry() {
        return baseRetry;
    }

    public Uri getBaseUrl() {
        // Picks one of the two constant URIs according to DEBUG.
        if (isDebugBuild()) {
            return BASE_URL_DEBUG;
        } else {
            return BASE_URL;
        }
    }

    public int getBluetoothSamplingRate() {
        return bluetooth_reset_sampling_percentage;
    }

    public long getConfigurationCheckInterval() {
        return configuration_event_check_interval;
    }

    public long getDebouncerDelay() {
        return debouncerDelay;
    }

    public long getDedupDelta() {
        return dedupDelta;
    }

    public long getForegroundDuration() {
        return foreground_duration;
    }

    public long getForegroundScanDuration() {
        return foreground_scan_duration;
    }

    public long getForegroundScanPeriod() {
        return foreground_scan_period;
    }

    public String getIbeaconLayout() {
        return IBEACON_LAYOUT;
    }

    public String getLoggerTag() {
        return mLoggerTag;
    }

    public long getMaxRetryDelay() {
        return maxRetryDelay;
    }

    public int getMaxRetryNb() {
        return maxRetryNb;
    }

    public DisplayMetrics getMetrics() {
        return metrics;
    }

    public String getPackageName() {
        return packageName;
    }

    public ImmutableSet getRegions() {
        return regions;
    }

    public float getRetryBackoff() {
        return retryBackoff;
    }

    public Point getScreenSize() {
        return screenSize;
    }

    /**
     * Only a stored value of exactly 1 returns true; the default 0 and any other number return
     * false.
     */
    public boolean getStartRanging() {return startRanging == 1;}

    public long getTrackingAuthorizationInterval() {
        return tracking_authorization_interval;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getVersion() {
        return SDK_VERSION;
    }

    public boolean getWifiState() {
        return wifiState;
    }

    public boolean hasBLE() {
        return hasBLE;
    }

    public boolean isDebugBuild() { return DEBUG; }

    public boolean isWifiStateEnabled() { return enableWifiState; }

    /**
     * Names the regions k.region.0, k.region.1 and so on, in the set's iteration order. Each
     * Region sets only its first identifier; the two null identifiers leave those fields
     * unconstrained.
     */
    public ArrayList parseRegions() {
        ArrayList<Region> regionList = new ArrayList<>();
        int i = 0;
        for (Iterator itRegions = regions.iterator(); itRegions.hasNext(); i++) {
            String regionStr = (String) itRegions.next();
            Region region = new Region("k.region."+i, Identifier.parse(regionStr),null,null);
            regionList.add(region);
        }
        return regionList;
    }

    /**
     * Rereads the preference values and replaces regions; the app, device and user-agent fields
     * set by the constructor stay as they were.
     */
    public void refreshParams(Context context) {
        initSdkParameters(context);
        initRegions(context);
    }

    /**
     * Sets the Wi-Fi state directly, whatever enableWifiState holds.
     */
    public void setWifiState(boolean state) { this.wifiState = state; }

}
