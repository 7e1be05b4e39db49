/*
 * Creates the analytics tag manager. The constructor builds a synchronous component from config
 * and app modules and injects the base dependencies. It then builds a production component from
 * the injected objects to get futures for the analytics manager and history client. Finally it
 * registers on the event bus and asks the SDK parameters manager to update, and also to debug on
 * debug builds. getInstance keeps a single instance.
 */
package com.k.analyticstag;

import android.app.Application;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.k.analyticstag.Injection.Component.AnalyticsComponent;
import com.k.analyticstag.Injection.Component.AnalyticsProductionComponent;
import com.k.analyticstag.Injection.Component.DaggerAnalyticsComponent;
import com.k.analyticstag.Injection.Component.DaggerAnalyticsProductionComponent;
import com.k.basemanager.BaseManager;
import com.k.basemanager.BaseManagerInterface$ManagerListener;
import com.k.basemanager.Injection.Async.Producer.ProducerConfig;
import com.k.basemanager.Injection.Async.Producer.ProducerEventBus;
import com.k.basemanager.Injection.Async.Producer.ProducerLogger;
import com.k.basemanager.Injection.Async.Producer.ProducerPrivacy;
import com.k.basemanager.Injection.Async.Producer.ProducerTrackingParameters;
import com.k.basemanager.Injection.Sync.Module.ModuleApp;
import com.k.basemanager.Injection.Sync.Module.ModuleConfig;

@Keep
public final class KAnalyticsTag extends BaseManager implements KAnalyticsTagInterface {

    public KAnalyticsTag(@NonNull Application app,
                         @NonNull String projectNo,
                         @NonNull String version,
                         BaseManagerInterface$ManagerListener listener) {
        super(app, projectNo, version, listener);
        // Inject must run before the production component is built, because that builder reads
        // config, mLogger, mEventBus and mPrivacyManager from the base class, and Inject supplies
        // those dependencies.
        mAnalyticsComponent = DaggerAnalyticsComponent
                .builder()
                .moduleConfig(new ModuleConfig(KAnalyticsTag.class.getSimpleName(), version, projectNo))
                .moduleApp(new ModuleApp(app))
                .build();
        mAnalyticsComponent.Inject(this);

        {
            AnalyticsProductionComponent productionComponent = DaggerAnalyticsProductionComponent.builder()
                    .producerTrackingParameters(new ProducerTrackingParameters(app.getApplicationContext()))
                    .producerConfig(new ProducerConfig(config))
                    .producerLogger(new ProducerLogger(mLogger))
                    .producerEventBus(new ProducerEventBus(mEventBus))
                    .producerPrivacy(new ProducerPrivacy(mPrivacyManager))
                    .build();
            // These are futures, so the analytics manager and history client are not necessarily
            // ready when the constructor returns.
            mAnalyticsManagerFuture = productionComponent.getAnalyticsManager();
            mHistoryClientFuture = productionComponent.getHistoryClient();
        }

        //  Start subscribing all kind of events
        mEventBus.register(this);
        mSdkParametersManager.update(mApp.getApplicationContext());
        // debug runs in addition to update, and only when the config reports a debug build.
        if (config.isDebugBuild()) {
            mSdkParametersManager.debug(mApp.getApplicationContext());
        }
    }

    //region    Singleton
    @NonNull
    public static synchronized KAnalyticsTag
    getInstance(@NonNull Application app,
                @NonNull String projectNo,
                @NonNull String version,
                BaseManagerInterface$ManagerListener clientListener) {
        // Because the method is synchronized on the class, the null check and the creation happen
        // atomically. Later calls return the first instance and ignore their arguments, including
        // a different projectNo or listener.
        if (mInstance == null)
            mInstance = new KAnalyticsTag(app, projectNo, version, clientListener);
        return (KAnalyticsTag) mInstance;
    }
    //endregion

    public AnalyticsComponent mAnalyticsComponent;
}
