package com.pellenia;

import android.content.Context;
import android.content.pm.PackageManager;

import com.calvevel.app.util.didomi.DidomiHelper;
import com.calvevel.event.storage.EventsManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import okhttp3.OkHttpClient;

/**
 * Entry point of the DataXY location SDK: identity of the application, debug mode and HTTP client.
 */
public final class SdkFacade {
    public static boolean debugMode;

    /**
     * Loads the stored settings and the device identifier, then applies the stored state: the
     * collection runs again if it was on. The device's advertising identifier is read from Google
     * Play services off the main thread and stored, unless the user limits ad tracking.
     */
    public static void initialize(Context context, String appId) {
        Context app = context.getApplicationContext();
        DataXYSender.applicationId = appId;
        try {
            DataXYSender.applicationVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DataXYSender.applicationVersion = null;
        }
        DataXYPreferences.loadPreferences(app);
        DataXYManager.getOrCreateId(app);
        new Thread(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(app);
                if (info.getId() != null && !info.isLimitAdTrackingEnabled()) {
                    DataXYPreferences.setAdvertisingId(app, info.getId());
                    DidomiHelper.INSTANCE.setAdvertisingId(info.getId());
                }
            } catch (Exception e) {
                EventsManager.INSTANCE.log(app, DataXY.LOG_TAG, "no advertising identifier: " + e);
            }
        }).start();
    }

    public static void setOkHttpClient(OkHttpClient httpClient) {
        DataXYSender.defaultSender.setHttpClient(httpClient);
    }

    public static void activateDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** A location permission may just have been granted: the collection starts if it is on. */
    public static void onRequestPermissionsResult(Context context) {
        if (DataXYPreferences.isConfigured()) {
            DataXYReceiver.start(context);
        }
    }
}
