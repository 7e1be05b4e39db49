package com.k.basemanager;

import android.app.Application;

import androidx.annotation.NonNull;

import com.google.common.eventbus.EventBus;
import com.google.common.util.concurrent.ListenableFuture;
import com.k.basemanager.Privacy.PrivacyManagerV2;
import com.k.basemanager.SdkParameter.SdkParametersManager;

/**
 * Base of the SDK's managers: the single instance, the app, and the dependencies that a component
 * injects through the setters below. A subclass builds its components in its constructor.
 */
public abstract class BaseManager implements BaseManagerInterface {

    protected static BaseManager mInstance;

    public final Application mApp;

    public Config config;
    public Logger mLogger;
    public EventBus mEventBus;
    public PrivacyManagerV2 mPrivacyManager;
    public SdkParametersManager mSdkParametersManager;

    /** The analytics manager and history client, produced asynchronously by the subclass. */
    public ListenableFuture mAnalyticsManagerFuture;
    public ListenableFuture mHistoryClientFuture;

    protected BaseManager(@NonNull Application app,
                          @NonNull String projectNo,
                          @NonNull String version,
                          BaseManagerInterface$ManagerListener listener) {
        // The project number and version reach the config through the subclass's component.
        mApp = app;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public void setPrivacyManager(PrivacyManagerV2 privacyManager) {
        this.mPrivacyManager = privacyManager;
    }

    public void setLogger(Logger logger) {
        this.mLogger = logger;
    }

    public void setEventBus(EventBus eventBus) {
        this.mEventBus = eventBus;
    }

    public void setSdkParametersManager(SdkParametersManager sdkParametersManager) {
        this.mSdkParametersManager = sdkParametersManager;
    }
}
