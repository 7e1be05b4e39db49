/*
 * Dagger Factory for PrivacyManagerV2 that holds one provider for each constructor input. Each get
 * resolves the Context, the Logger and the EventBus in that order and passes them to
 * ModulePrivacy.getPrivacyManager, so each call produces a new manager. Keeping a single instance
 * for the @Singleton binding must be handled by whatever wraps this factory.
 */
package com.k.basemanager.Injection.Sync.Module;

import android.content.Context;

import com.google.common.eventbus.EventBus;
import com.k.basemanager.Logger;
import com.k.basemanager.Privacy.PrivacyManagerV2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ModulePrivacy_GetPrivacyManagerFactory implements Factory<PrivacyManagerV2> {
  public final ModulePrivacy module;

  public final Provider<Context> contextProvider;

  public final Provider<Logger> loggerProvider;

  public final Provider<EventBus> eventBusProvider;

  public ModulePrivacy_GetPrivacyManagerFactory(ModulePrivacy module,
      Provider<Context> contextProvider,
      Provider<Logger> loggerProvider,
      Provider<EventBus> eventBusProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.loggerProvider = loggerProvider;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public PrivacyManagerV2 get() {
    // Java evaluates arguments from left to right, so if an earlier provider throws, the later
    // ones are never invoked.
    return getPrivacyManager(module, contextProvider.get(), loggerProvider.get(), eventBusProvider.get());
  }

  public static ModulePrivacy_GetPrivacyManagerFactory create(ModulePrivacy module,
      Provider<Context> contextProvider,
      Provider<Logger> loggerProvider,
      Provider<EventBus> eventBusProvider) {
    return new ModulePrivacy_GetPrivacyManagerFactory(module, contextProvider, loggerProvider, eventBusProvider);
  }

  public static PrivacyManagerV2 getPrivacyManager(ModulePrivacy instance, Context aContext, Logger aLogger, EventBus aEventBus) {
    // A null manager is rejected with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.getPrivacyManager(aContext, aLogger, aEventBus), "Cannot return null from a non-@Nullable @Provides method");
  }
}
