/*
 * Dagger members injector that fills a BaseManager through its setters. It holds five providers,
 * one per dependency. injectMembers asks each provider for a value and passes it on in a fixed
 * order: config, privacy manager, logger, event bus, then SDK parameters manager. Each static
 * inject method sets one member, so code that already holds a value can set it without going
 * through a provider.
 */
package com.k.basemanager;

import com.google.common.eventbus.EventBus;
import com.k.basemanager.Privacy.PrivacyManagerV2;
import com.k.basemanager.SdkParameter.SdkParametersManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseManager_MembersInjector implements MembersInjector<BaseManager> {
  public final Provider<Config> cfgProvider;

  public final Provider<PrivacyManagerV2> pmProvider;

  public final Provider<Logger> loggerProvider;

  public final Provider<EventBus> busProvider;

  public final Provider<SdkParametersManager> mSdkParametersManagerProvider;

  public BaseManager_MembersInjector(Provider<Config> cfgProvider,
      Provider<PrivacyManagerV2> pmProvider, Provider<Logger> loggerProvider,
      Provider<EventBus> busProvider,
      Provider<SdkParametersManager> mSdkParametersManagerProvider) {
    this.cfgProvider = cfgProvider;
    this.pmProvider = pmProvider;
    this.loggerProvider = loggerProvider;
    this.busProvider = busProvider;
    this.mSdkParametersManagerProvider = mSdkParametersManagerProvider;
  }

  public static MembersInjector<BaseManager> create(Provider<Config> cfgProvider,
      Provider<PrivacyManagerV2> pmProvider, Provider<Logger> loggerProvider,
      Provider<EventBus> busProvider,
      Provider<SdkParametersManager> mSdkParametersManagerProvider) {
    // Static factory that returns a new injector holding the same five providers.
    return new BaseManager_MembersInjector(cfgProvider, pmProvider, loggerProvider, busProvider, mSdkParametersManagerProvider);}

  @Override
  public final void injectMembers(BaseManager instance) {
    // Each call fetches values from the providers again, so whether two injected instances share
    // an object depends on each provider's scope.
    injectSetConfig(instance, cfgProvider.get());
    injectSetPrivacyManager(instance, pmProvider.get());
    injectSetLogger(instance, loggerProvider.get());
    injectSetEventBus(instance, busProvider.get());
    injectSetSdkParametersManager(instance, mSdkParametersManagerProvider.get());
  }

  public static void injectSetConfig(BaseManager instance, Config config) {
    instance.setConfig(config);
  }

  public static void injectSetPrivacyManager(BaseManager instance, PrivacyManagerV2 privacyManager) {
    instance.setPrivacyManager(privacyManager);
  }

  public static void injectSetLogger(BaseManager instance, Logger logger) {
    instance.setLogger(logger);
  }

  public static void injectSetEventBus(BaseManager instance, EventBus eventBus) {
    instance.setEventBus(eventBus);
  }

  public static void injectSetSdkParametersManager(BaseManager instance,
      SdkParametersManager sdkParametersManager) {
    instance.setSdkParametersManager(sdkParametersManager);
  }
}
