/*
 * Injects a KAnalyticsTag's base manager dependencies from five providers given at construction.
 * injectMembers calls get on every provider once per injection and passes the values to the base
 * class setters in a fixed order: config, privacy manager, logger, event bus, then SDK parameters
 * manager.
 */
package com.k.analyticstag;

import com.google.common.eventbus.EventBus;
import com.k.basemanager.BaseManager_MembersInjector;
import com.k.basemanager.Config;
import com.k.basemanager.Logger;
import com.k.basemanager.Privacy.PrivacyManagerV2;
import com.k.basemanager.SdkParameter.SdkParametersManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class KAnalyticsTag_MembersInjector implements MembersInjector<KAnalyticsTag> {

  public final Provider<Config> cfgProvider;

  public final Provider<PrivacyManagerV2> pmProvider;

  public final Provider<Logger> loggerProvider;

  public final Provider<EventBus> busProvider;

  public final Provider<SdkParametersManager> mSdkParametersManagerProvider;

  public KAnalyticsTag_MembersInjector(Provider<Config> cfgProvider,
      Provider<PrivacyManagerV2> pmProvider,
      Provider<Logger> loggerProvider,
      Provider<EventBus> busProvider,
      Provider<SdkParametersManager> mSdkParametersManagerProvider) {
    this.cfgProvider = cfgProvider;
    this.pmProvider = pmProvider;
    this.loggerProvider = loggerProvider;
    this.busProvider = busProvider;
    this.mSdkParametersManagerProvider = mSdkParametersManagerProvider;
  }

  /**
   * Only calls the constructor; none of the providers is invoked until injectMembers runs.
   */
  public static MembersInjector<KAnalyticsTag> create(Provider<Config> cfgProvider,
      Provider<PrivacyManagerV2> pmProvider,
      Provider<Logger> loggerProvider,
      Provider<EventBus> busProvider,
      Provider<SdkParametersManager> mSdkParametersManagerProvider) {
    return new KAnalyticsTag_MembersInjector(cfgProvider, pmProvider, loggerProvider, busProvider, mSdkParametersManagerProvider);
  }

  @Override
  public final void injectMembers(KAnalyticsTag instance) {
    // This class keeps nothing between injections, so whether repeated injections share instances
    // depends only on the providers passed in.
    BaseManager_MembersInjector.injectSetConfig(instance, cfgProvider.get());
    BaseManager_MembersInjector.injectSetPrivacyManager(instance, pmProvider.get());
    BaseManager_MembersInjector.injectSetLogger(instance, loggerProvider.get());
    // busProvider is typed as Provider<EventBus>, so no cast is needed here, unlike with the
    // component's raw event bus provider.
    BaseManager_MembersInjector.injectSetEventBus(instance, busProvider.get());
    BaseManager_MembersInjector.injectSetSdkParametersManager(instance, mSdkParametersManagerProvider.get());
    }
}
