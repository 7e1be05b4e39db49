/*
 * Sets up the app's SDKs and shared services when the process starts. onCreate runs an ordered
 * sequence: GPS defaults and stats identifiers, build and logging flags, then accounts, DataXY,
 * Didomi, Parse, fonts and image loading. Adjust, Firebase and the Parse save run on a background
 * thread instead. getHttpClient lazily builds one OkHttp client carrying the app's header map,
 * shared by DataXY and the image pipeline. Activity callbacks count started activities to detect a
 * return to the foreground, and onTerminate unregisters them and releases services.
 */
package com.calvevel.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.work.Configuration;

import com.adjust.sdk.Adjust;
import com.pellenia.DataXYHelper;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.calvevel.CalvevelSDK;
import com.calvevel.app.application.CalvevelAppCenterManager;
import com.calvevel.app.stats.StatsBuilder;
import com.calvevel.app.stats.StatsWrapper;
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper;
import com.calvevel.app.util.AdjustHelper;
import com.calvevel.app.util.CalvevelAppBuildUtil;
import com.calvevel.app.util.ParseHelper;
import com.calvevel.app.util.airship.AirShipHelper;
import com.calvevel.app.util.beacon.BeaconHelper;
import com.calvevel.app.util.didomi.DidomiHelper;
import com.calvevel.lib.sdkbundle.StateCacheHelper;
import com.calvevel.location.CalvevelLocationServices;
import com.calvevel.calvevel_common_ui.font.TypeFaceUtils;
import com.calvevel.calvevel_common_ui.utils.ScreenSizeUtil;
import com.calvevel.mappygps.CalvevelGPSUtils;
import com.calvevel.mytrips.MatchActivityDownloadManager;
import com.calvevel.services.utils.PlatformAppUtil;
import com.calvevel.services.utils.PlatformConfig;
import com.calvevel.utils.BitmapDownloader;
import com.calvevel.utils.BuildUtil;
import com.calvevel.utils.Logger;
import com.calvevel.utils.CalvevelHttpHeaderUtil;
import com.calvevel.utils.CalvevelToast;
import com.calvevel.utils.CalvevelTracking;
import com.calvevel.utils.PreferencesHelper;
import com.parse.Parse;

import dagger.hilt.android.HiltAndroidApp;

import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Map;

import kotlin.Unit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@HiltAndroidApp
public class CalvevelApplication extends InjectableApplication implements Configuration.Provider {

    /**
     * Built once by getHttpClient and reused afterwards; being static, it outlives any single
     * context passed in.
     */
    public static OkHttpClient sHttpClient;

    /**
     * Holds the Parse save started in initializeFirebaseAndParse; it is reset to null when the
     * save ends or fails, and disposed in onTerminate if still set.
     */
    public Disposable mSaveSubscription = null;
    /**
     * Number of currently started activities
     */
    public int activityCount = 0;
    /**
     * Each start adds one and each stop removes one, and only the step from 0 to 1 sets the
     * VdeHomeDisplay preference. Starting activity B while A is still started (count 1 to 2)
     * changes nothing, while coming back from the background (0 to 1) sets it again.
     */
    public final Application.ActivityLifecycleCallbacks activityCallbacks =
        new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ++activityCount;
                if (activityCount == 1) {
                    PreferencesHelper.getInstance(activity).setVdeHomeDisplay(true);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                --activityCount;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };

    /**
     * {@inheritDoc}
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached, so classes in secondary dex files can
        // load before onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Gives stats the user identifiers before any service starts; updateStatsParameters
        // rebuilds them later in onCreate.
        StatsBuilder statsBuilder = new StatsBuilder();
        statsBuilder.setUserId(CalvevelTracking.getApplicationId(this), CalvevelTracking.getIdClient(this))
                .updateStateParameters();
        setDefaultGpsPreferences();

        // Flags go into BuildUtil first because later steps, such as the consent check, read
        // BuildUtil.isRelease().
        BuildUtil.setRelease(CalvevelAppBuildUtil.isReleaseVersion());
        if (CalvevelAppBuildUtil.isDebugMode()) {
            BuildUtil.setDebugging(true);
        } else {
            BuildUtil.setDebugging(false);
        }
        Logger.initializeStorage(this);
        CalvevelAppCenterManager.initialize(this);

        // Must be set before PlatformConfig.getUrlLog() is read in the Didomi callback below.
        PlatformConfig.overrideDefaultPlatform(CalvevelAppBuildUtil.isReleaseVersion());

        AuthenticationServicesUglyWrapper.INSTANCE.init(this);
        DataXYHelper.INSTANCE.initializeDataXY(this,getHttpClient(this));
        AirShipHelper.initAirShip(this);
        // Stats start only when DidomiHelper invokes this callback, not inline; the Kotlin
        // function type requires returning Unit.
        DidomiHelper.INSTANCE.initialize(this,() -> {
            StatsWrapper.INSTANCE.initialize(this, PlatformConfig.getUrlLog(), PlatformAppUtil.getXitiSiteid());
            return Unit.INSTANCE;
        });

        BroadcastReceiverHelper.registerReceiver(this);

        // Errors RxJava cannot deliver to a subscriber are logged instead of reaching the thread's
        // uncaught-exception handler, which would crash the app.
        RxJavaPlugins.setErrorHandler(Logger::e);
        Logger.d();

        PlatformAppUtil.initialize(this);
        CalvevelSDK.initialize(this);

        // The download manager starts only once DataXY reports the device id, possibly after
        // onCreate has returned.
        DataXYHelper.getDeviceIdAsync(deviceId -> MatchActivityDownloadManager.initialize(this, DataXYHelper.INSTANCE.getApplicationVersion(), deviceId));

        ParseHelper.initialize(this);

        if (CalvevelAppBuildUtil.isDebugMode()) {
            Parse.setLogLevel(Parse.LOG_LEVEL_VERBOSE);
        }

        // Consent is forced only outside release builds and only when PRIVACY_CONSENT is set; with
        // the null value in BuildConfig, this block does nothing.
        if (!BuildUtil.isRelease() && BuildConfig.PRIVACY_CONSENT != null) {
            Logger.d("PRIVACY_CONSENT : " + BuildConfig.PRIVACY_CONSENT);
            DidomiHelper.INSTANCE.acceptConsent(BuildConfig.PRIVACY_CONSENT);
        }

        AppEventsLogger.activateApp(this);

        TypeFaceUtils.initialize(this);
        CalvevelToast.initCalvevelBrandedToast();

        // Images load through the same shared OkHttp client, so image requests carry the app
        // headers too.
        BitmapDownloader.initialize(
            this,
            OkHttpImagePipelineConfigFactory.newBuilder(this, getHttpClient(this))
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
        );

        // This thread runs concurrently with the rest of onCreate, so nothing after this line can
        // rely on Adjust, Firebase or Parse being ready.
        new Thread(() -> {
            AdjustHelper.init(CalvevelApplication.this);
            initializeFirebaseAndParse();
        }).start();

        // clearXto resets earlier values before the identifiers, screen size and stored-or-default
        // phone partner are set again.
        updateStatsParameters();

        BeaconHelper.INSTANCE.initialize(this);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        registerActivityLifecycleCallbacks(activityCallbacks);
    }

    private void initializeFirebaseAndParse() {
        FirebaseApp.initializeApp(this);
        // The push token reaches Adjust only when retrieval succeeds; a failure is ignored.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token ->
            Adjust.setPushToken(token, this)
        );

        // Emitted items are ignored; on error or completion the subscription disposes itself and
        // is cleared, leaving onTerminate nothing to release.
        mSaveSubscription = ParseHelper.save().subscribe(
            unit -> {},
            (throwable) -> {
                if (mSaveSubscription != null) {
                    mSaveSubscription.dispose();
                }

                mSaveSubscription = null;
            },
            () -> {
                if (mSaveSubscription != null) {
                    mSaveSubscription.dispose();
                }

                mSaveSubscription = null;
            }
        );
    }

    private void setDefaultGpsPreferences() {
        CalvevelGPSUtils.INSTANCE.setDefaultValueNightModeEnabled(true);
        CalvevelGPSUtils.INSTANCE.setDefaultValueSpeedShown(true);
        CalvevelGPSUtils.INSTANCE.setDefaultValueTrafficEnabled(true);
        CalvevelGPSUtils.INSTANCE.setDefaultValueVoiceInstructionEnabled(true);
    }

    /**
     * Update stats parameters
     */
    private void updateStatsParameters() {
        // Get user's phone provider partner
        String phoneProviderPartner = PreferencesHelper.getInstance(this).getPhoneProviderPartnerOrDefault(BuildConfig.PHONE_PROVIDER_PARTNER);

        StatsBuilder statsBuilder = new StatsBuilder();
        statsBuilder.clearXto()
                .setUserId(CalvevelTracking.getApplicationId(this), CalvevelTracking.getIdClient(this))
                .setScreenSize(ScreenSizeUtil.getScreenSize(this))
                .setPhoneProviderPartner(phoneProviderPartner)
                .updateStateParameters();
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, never on production
        // devices, so this cleanup cannot be relied on in the field.
        unregisterActivityLifecycleCallbacks(activityCallbacks);
        CalvevelLocationServices.releaseExternalLocationServices();
        Logger.releaseStorage();
        StateCacheHelper.INSTANCE.stop(this);
        if (mSaveSubscription != null) {
            mSaveSubscription.dispose();
            mSaveSubscription = null;
        }
        super.onTerminate();
    }

    /**
     * WorkManager starts on first use with this configuration, since no library manifest merges
     * its start-up initializer into this app's manifest.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Uses all default settings; no worker factory or other option is customized.
        return new Configuration.Builder().build();
    }

    public static OkHttpClient getHttpClient(Context context) {
        // The header map is read once, from the first caller's context, and the interceptor keeps
        // using that map for the client's lifetime.
        if (sHttpClient == null) {
            final Map<String, String> calvevelHttpHeaderMap = CalvevelHttpHeaderUtil.get(context);
            sHttpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder builder = chain.request().newBuilder();
                    // addHeader appends rather than replaces, so a request already carrying a
                    // header of the same name ends up with both values; an empty map leaves
                    // requests unchanged.
                    for (Map.Entry<String, String> headerEntry : calvevelHttpHeaderMap.entrySet()) {
                        builder.addHeader(headerEntry.getKey(), headerEntry.getValue());
                    }

                    return chain.proceed(builder.build());
                })
                .build();
        }

        return sHttpClient;
    }

}
