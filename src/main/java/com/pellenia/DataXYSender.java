package com.pellenia;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.calvevel.event.storage.EventsManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Posts one log to up to three endpoints. Every endpoint URL gets the same device, consent and
 * location query parameters.
 */
public final class DataXYSender implements IDataXYSender {
    @VisibleForTesting
    public static boolean statusLoc;
    @VisibleForTesting
    public static String locationProviders;
    @Nullable
    public static String endpointOverride;
    public static boolean useMainEndpoint = true;
    /**
     * Boolean flags sent as "cst_"-prefixed query parameters. HashMap iteration order is
     * unspecified, so parameter order may vary.
     */
    public static Map<String, Boolean> customParams = new HashMap<>();

    // Url for log
    public static final String RECIPE_LOG_URL = "https://xy.staging.logs.example/log/1.0";
    public static final String LOG_URL = "https://xy.logs.example/log/1.0";
    // Query parameter keys
    public static final String KEY_OPERATING_SYSTEM = "operating_system";
    public static final String KEY_OPERATING_SYSTEM_VERSION = "operating_system_version";
    public static final String KEY_SDK_VERSION = "sdk_version";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_APPLICATION_ID = "application_id";
    public static final String KEY_APPLICATION_VERSION = "application_version";
    public static final String KEY_ID = "id";
    public static final String CUSTOM_PARAM_PREFIX = "cst_";
    public static final String KEY_GEO_PERSO = "geo_perso";
    public static final String KEY_GEO_STUDY = "geo_study";
    public static final String KEY_GEO_PAR = "geo_par";
    public static final String KEY_STATUS_LOC = "statusloc";
    public static final String KEY_LOC_PROVIDERS = "loc_providers";

    public static final String PLATFORM_ANDROID = "android";
    public static final String SDK_VERSION = "7.0.2.aosp";
    public static final String TRUE_VALUE = "true";
    public static final String FALSE_VALUE = "false";

    /**
     * DataXY device identifier
     */
    public static String deviceId;

    /**
     * OS version
     */
    public static final String osVersion = Build.VERSION.RELEASE;

    /**
     * Version of the application that use the SDK
     */
    public static String applicationVersion;

    /**
     * Id of the user
     */
    public static String userId;
    /**
     * Id of the application
     */
    public static String applicationId;

    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    public OkHttpClient httpClient;

    @NonNull
    @VisibleForTesting
    public static IDataXYSender defaultSender = new DataXYSender();

    /**
     * A null or empty endpoint removes the override, so useMain picks the URL again.
     */
    public static void setEndpoint(boolean useMain, String endpoint) {
        useMainEndpoint = useMain;
        endpointOverride = endpoint;
    }



    /**
     * Add a custom parameter being boolean to be sending to the endpoint in query parameters form
     * @param name parameter name
     * @param value parameter value
     **/
    public static void putCustomParam(@NonNull String name, boolean value) {
        // Empty names are ignored. Putting an existing name replaces its value.
        if(!name.isEmpty()) {
            customParams.put(name, value);
        }
    }

    /**
     * Remove the custom parameter
     * @param name parameter name
     **/
    public static void removeCustomParam(@NonNull String name) {
        if(!name.isEmpty()) {
            customParams.remove(name);
        }
    }

    /**
     * Remove all custom parameter
     */
    public static void clearCustomParams(){
        customParams.clear();
    }

    /**
     * Choose which endpoint to use
     * @param useMain True for main endpoint and false for the test one
     **/
    public static void setUseMainEndpoint(boolean useMain) {
        setEndpoint(useMain, null);
    }

    @Override
    public void setHttpClient(OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Sends the log to each destination whose flag is set in {@code destinations}.
     */
    @Override
    public void send(Context context, @NonNull String log, byte destinations, @NonNull Callback callback) {
        // Each flag is handled on its own, and the callback fires once per destination that was
        // requested.
        if (SendDestinations.isMainServerFlagSet(destinations)) {
            if (SdkFacade.debugMode) {
                String logTag = DataXY.LOG_TAG;
            }
            postLog(context, log, getDefaultLogUrl(context),SendDestinations.MAIN_SERVER, callback);
        }

        if (SendDestinations.isServerTierFlagSet(destinations)) {
            String url = DataXYManager.getUrlServerTier();
            // A tier with no URL is reported as success without any request, so callers still get
            // one callback per destination.
            if (url != null && !url.isEmpty()) {
                if (SdkFacade.debugMode) {
                    String logTag = DataXY.LOG_TAG;
                }
                postLog(context, log, getLogUrl(context, url),SendDestinations.SERVER_TIER, callback);            } else {
                callback.onSuccess(SendDestinations.SERVER_TIER);
            }
        }
        if (SendDestinations.isServerTier2FlagSet(destinations)) {
            String url = DataXYManager.getUrlServerTier2();
            if (url != null && !url.isEmpty()) {
                if (SdkFacade.debugMode) {
                    String logTag = DataXY.LOG_TAG;
                }
                postLog(context, log, getLogUrl(context, url),SendDestinations.SERVER_TIER2, callback);            } else {
                callback.onSuccess(SendDestinations.SERVER_TIER2);
            }
        }
    }

    /**
     * The location state must be captured before sending. buildLogUrl reads statusLoc and
     * locationProviders when it adds the query parameters.
     */
    public static void sendWithLocationStatus(Context context, @NonNull String log, byte destinations, @NonNull Callback callback) {
        statusLoc = LocationInfo.isLocationAvailable(context);
        locationProviders = LocationInfo.describeLocationProviders(context);
        EventsManager.log(context, DataXY.LOG_TAG, "sending data to " + SendDestinations.describeDestinations(destinations));
        defaultSender.send(context, log, destinations, callback);
    }

    /**
     * Blocks on the network call through execute(). On Android it must not run on the main thread.
     */
    private void postLog(Context context, String log, String url, byte destinations,@NonNull Callback callback) {

        // A client is created lazily when none was injected with setHttpClient.
        if( httpClient == null ) {
            httpClient = new OkHttpClient();
        }

        RequestBody body = RequestBody.create(jsonMediaType, log);
        EventsManager.log(context, DataXY.LOG_TAG, "calling " + url);
        Request request = new Request.Builder()
                .url(UrlUtils.ensureHttps(url))
                .post(body)
                .build();

        try {
            // Only a thrown exception counts as failure. Any HTTP response, whatever its status,
            // reports success. The body is closed to release the connection.
            ResponseBody responseBody = httpClient.newCall(request).execute().body();
            if (responseBody != null) {
                responseBody.close();
            }
            callback.onSuccess(destinations);
        } catch (Exception e) {
            if (SdkFacade.debugMode) {
                String logTag = DataXY.LOG_TAG;
            }
            callback.onFailure(destinations, e);
        }
    }

    @NonNull
    @VisibleForTesting
    public static String getLogUrl(Context context, @NonNull String url) {
        return buildLogUrl(context, url);
    }

    @NonNull
    @VisibleForTesting
    public static String getDefaultLogUrl(Context context) {
        String url = useMainEndpoint ? LOG_URL : RECIPE_LOG_URL;
        return buildLogUrl(context, url);
    }

    /**
     * Builds the full URL with query parameters. A non-empty endpointOverride replaces the given
     * URL, including tier URLs passed through getLogUrl.
     */
    public static String buildLogUrl(Context context, @NonNull String url) {
        // The id is refreshed whenever ad tracking is limited, not only when it is still null.
        if (deviceId == null || AdvertisingIdHelper.isAdTrackingLimited(context)) {
            deviceId = DataXYManager.getOrCreateId(context);
        }
        if(!TextUtils.isEmpty(endpointOverride)) {
            url = endpointOverride;
        }
        Uri.Builder builder = newRequestBuilder(url);

        DataXYSender.appendConsentParams(builder);
        DataXYSender.appendLocationStatus(builder);

        return builder.build().toString();
    }

    /**
     * Consent flags are sent as "cst_geo_perso", "cst_geo_study" and "cst_geo_par". A custom
     * parameter with one of those names produces a duplicate key.
     */
    public static Uri.Builder appendConsentParams(Uri.Builder builder) {
        builder.appendQueryParameter(CUSTOM_PARAM_PREFIX + KEY_GEO_PERSO, DataXYManager.isProfilingEnabled()
                ? TRUE_VALUE
                : FALSE_VALUE)
                .appendQueryParameter(CUSTOM_PARAM_PREFIX + KEY_GEO_STUDY, DataXYManager.isStudiesLogEnabled()
                        ? TRUE_VALUE
                        : FALSE_VALUE)
                .appendQueryParameter(CUSTOM_PARAM_PREFIX + KEY_GEO_PAR, DataXYManager.isAdvertiseEnabled()
                        ? TRUE_VALUE
                        : FALSE_VALUE);
        if(customParams != null) {
            for (Map.Entry<String, Boolean> pair : customParams.entrySet()) {
                // For example, putCustomParam("foo", true) adds "cst_foo=true".
                builder.appendQueryParameter(CUSTOM_PARAM_PREFIX + pair.getKey(), pair.getValue() ? TRUE_VALUE : FALSE_VALUE);
            }
        }
        return builder;
    }

    public static Uri.Builder appendLocationStatus(Uri.Builder uriBuilder) {
        uriBuilder.appendQueryParameter(KEY_STATUS_LOC, statusLoc ? TRUE_VALUE : FALSE_VALUE)
                .appendQueryParameter(KEY_LOC_PROVIDERS, locationProviders);
        return uriBuilder;
    }

    /**
     * The whole URL, scheme and host included, is set as the encoded path. The string therefore
     * comes out unchanged, followed by "?sdk_version=...".
     */
    @NonNull
    public static Uri.Builder newRequestBuilder(String url) {
        return new Uri.Builder()
                .encodedPath(url)
                .appendQueryParameter(KEY_SDK_VERSION, SDK_VERSION)
                .appendQueryParameter(KEY_OPERATING_SYSTEM, PLATFORM_ANDROID)
                .appendQueryParameter(KEY_OPERATING_SYSTEM_VERSION, osVersion)
                .appendQueryParameter(KEY_DEVICE_ID, deviceId)
                .appendQueryParameter(KEY_ID, userId)
                .appendQueryParameter(KEY_APPLICATION_ID, applicationId)
                .appendQueryParameter(KEY_APPLICATION_VERSION, applicationVersion);
    }
}
