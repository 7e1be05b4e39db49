/*
 * Provides a PrivacyManagerV2 built from the Context, a Logger and the EventBus, marked @Singleton
 * so a scoped component keeps one instance. It includes the App, Config and EventBus modules so
 * their bindings can be resolved alongside it.
 */
package com.k.basemanager.Injection.Sync.Module;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.common.eventbus.EventBus;
import com.k.basemanager.Logger;
import com.k.basemanager.Privacy.PrivacyManagerV2;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module(includes = {ModuleApp.class, ModuleConfig.class, ModuleEventBus.class})
public class ModulePrivacy {

    @Provides
    @Singleton
    public PrivacyManagerV2 getPrivacyManager(@NonNull Context aContext,
                                              @NonNull Logger aLogger,
                                              @NonNull EventBus aEventBus) {
        return new PrivacyManagerV2(aContext,
                aLogger,
                aEventBus);
    }
}
