package com.beacon;

import android.app.Application;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.k.analyticstag.KAnalyticsTag;
import com.k.basemanager.Analytics.AnalyticsManager;

/**
 * The beacon SDK's entry point as the app calls it: the com.k SDK's analytics tag, started by init
 * with the app's token and secret. The results of the permission requests go out as analytics
 * events, when the user's consent allows.
 */
public final class Beacon {

    private static final Beacon INSTANCE = new Beacon();

    private KAnalyticsTag mTag;

    private Beacon() {}

    public static Beacon getInstance() {
        return INSTANCE;
    }

    /** Starts the SDK once; later calls keep the first instance. */
    public void init(@NonNull Application app, @NonNull String token, @NonNull String secret) {
        // KAnalyticsTag hands its third argument to its config as the app token, its second as the secret.
        mTag = KAnalyticsTag.getInstance(app, secret, token, null);
    }

    public void setDebugMode(boolean debug) {
        if (mTag != null) {
            mTag.mLogger.setDebug(debug);
        }
    }

    /** Sends one "permission" event per permission: its name and "granted" or "denied". */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (mTag == null) {
            return;
        }
        Futures.addCallback((com.google.common.util.concurrent.ListenableFuture<AnalyticsManager>) mTag.mAnalyticsManagerFuture,
                new FutureCallback<AnalyticsManager>() {
                    @Override
                    public void onSuccess(AnalyticsManager manager) {
                        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                            manager.sendAnalyticsEvent("permission", permissions[i],
                                    grantResults[i] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied", null);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Throwable t) {
                        mTag.mLogger.e("Analytics manager failed: " + t);
                    }
                }, MoreExecutors.directExecutor());
    }
}
