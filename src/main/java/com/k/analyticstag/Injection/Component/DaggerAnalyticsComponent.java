/*
 * Wires the base manager's dependencies into a KAnalyticsTag. The constructor stores five modules,
 * and initialize builds a provider chain from context to config to logger, plus cached event bus
 * and privacy manager providers. Inject then sets config, privacy manager, logger, event bus and
 * SDK parameters manager on the instance, calling module methods directly for the uncached ones.
 */
package com.k.analyticstag.Injection.Component;

import com.google.common.eventbus.EventBus;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.k.analyticstag.KAnalyticsTag;
import com.k.basemanager.BaseManager_MembersInjector;
import com.k.basemanager.Config;
import com.k.basemanager.Injection.Sync.Module.ModuleApp;
import com.k.basemanager.Injection.Sync.Module.ModuleApp_GetContextFactory;
import com.k.basemanager.Injection.Sync.Module.ModuleConfig;
import com.k.basemanager.Injection.Sync.Module.ModuleConfig_GetConfigFactory;
import com.k.basemanager.Injection.Sync.Module.ModuleEventBus;
import com.k.basemanager.Injection.Sync.Module.ModuleEventBus_GetEventBusFactory;
import com.k.basemanager.Injection.Sync.Module.ModuleLogger;
import com.k.basemanager.Injection.Sync.Module.ModuleLogger_GetLoggerFactory;
import com.k.basemanager.Injection.Sync.Module.ModulePrivacy;
import com.k.basemanager.Injection.Sync.Module.ModulePrivacy_GetPrivacyManagerFactory;
import com.k.basemanager.Injection.Sync.Module.ModuleSdkParametersHttpClient;
import com.k.basemanager.Injection.Sync.Module.ModuleSdkParametersHttpClient_GetClientFactory;
import com.k.basemanager.Injection.Sync.Module.ModuleSdkParametersManager;
import com.k.basemanager.Injection.Sync.Module.ModuleSdkParametersManager_GetManagerFactory;
import com.k.basemanager.Logger;
import com.k.basemanager.OkHttp.Client.SdkParametersHttpClient;
import com.k.basemanager.Privacy.PrivacyManagerV2;
import com.k.basemanager.SdkParameter.SdkParametersManager;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class DaggerAnalyticsComponent implements AnalyticsComponent {
  public final ModuleApp moduleApp;

  public final ModuleConfig moduleConfig;

  public final ModuleLogger moduleLogger;

  public final ModuleSdkParametersHttpClient moduleSdkParametersHttpClient;

  public final ModuleSdkParametersManager moduleSdkParametersManager;

  /**
   * These providers mainly feed the privacy manager factory. Injection builds config and logger
   * through the private getters instead.
   */
  public Provider<Config> getConfigProvider;

  public Provider getContextProvider;

  public Provider<Logger> getLoggerProvider;

  /**
   * This is a raw type, so the value it returns has to be cast to EventBus when it is injected.
   */
  public Provider getEventBusProvider;

  public Provider<PrivacyManagerV2> getPrivacyManagerProvider;

  /**
   * Only the five modules that the private getters use are kept as fields. The privacy and event
   * bus modules are reached only through the providers made in initialize.
   */
  DaggerAnalyticsComponent(ModuleConfig moduleConfigParam,
      ModuleApp moduleAppParam,
      ModulePrivacy modulePrivacyParam,
      ModuleEventBus moduleEventBusParam,
      ModuleLogger moduleLoggerParam,
      ModuleSdkParametersManager moduleSdkParametersManagerParam,
      ModuleSdkParametersHttpClient moduleSdkParametersHttpClientParam) {
    this.moduleApp = moduleAppParam;
    this.moduleConfig = moduleConfigParam;
    this.moduleLogger = moduleLoggerParam;
    this.moduleSdkParametersHttpClient = moduleSdkParametersHttpClientParam;
    this.moduleSdkParametersManager = moduleSdkParametersManagerParam;
    initialize(moduleConfigParam, moduleAppParam, modulePrivacyParam, moduleEventBusParam, moduleLoggerParam, moduleSdkParametersManagerParam, moduleSdkParametersHttpClientParam);

  }

  public static DaggerAnalyticsComponent$Builder builder() {
    return new DaggerAnalyticsComponent$Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final ModuleConfig moduleConfigParam, final ModuleApp moduleAppParam, final ModulePrivacy modulePrivacyParam, final ModuleEventBus moduleEventBusParam, final ModuleLogger moduleLoggerParam, final ModuleSdkParametersManager moduleSdkParametersManagerParam, final ModuleSdkParametersHttpClient moduleSdkParametersHttpClientParam) {
    // Order matters: each provider is created after the providers passed into it. create receives
    // the field's current value, so a field not yet assigned would be passed as null.
    this.getContextProvider = ModuleApp_GetContextFactory.create(moduleAppParam);
    this.getConfigProvider = ModuleConfig_GetConfigFactory.create(moduleConfigParam, getContextProvider);
    this.getLoggerProvider = ModuleLogger_GetLoggerFactory.create(moduleLoggerParam, getConfigProvider);
    // DoubleCheck.provider memoizes the first result thread-safely, so every injection gets the
    // same event bus. The privacy manager is cached the same way and is built with that shared
    // bus.
    this.getEventBusProvider = DoubleCheck.provider(ModuleEventBus_GetEventBusFactory.create(moduleEventBusParam));
    this.getPrivacyManagerProvider = DoubleCheck.provider(ModulePrivacy_GetPrivacyManagerFactory.create(modulePrivacyParam, getContextProvider, getLoggerProvider, getEventBusProvider));
  }

  /**
   * Nothing is cached here. One injection reaches this method five times, twice directly and three
   * times through getLogger, so whether those Configs are one object depends on the module.
   */
  private Config getConfig() {
    return ModuleConfig_GetConfigFactory.getConfig(moduleConfig, ModuleApp_GetContextFactory.getContext(moduleApp));
  }

  private Logger getLogger() {
    return ModuleLogger_GetLoggerFactory.getLogger(moduleLogger, getConfig());
  }

  private SdkParametersHttpClient getSdkParametersHttpClient() {
    return ModuleSdkParametersHttpClient_GetClientFactory.getClient(moduleSdkParametersHttpClient, getLogger(), getConfig());
  }

  /**
   * Builds the manager bottom-up: first an HTTP client from a logger and a config, then the
   * manager from that client and another logger.
   */
  private SdkParametersManager getSdkParametersManager() {
    return ModuleSdkParametersManager_GetManagerFactory.getManager(moduleSdkParametersManager, getSdkParametersHttpClient(), getLogger());
  }

  @Override
  public final void Inject(KAnalyticsTag client) {
    injectKAnalyticsTag(client);
  }

  @CanIgnoreReturnValue
  private KAnalyticsTag injectKAnalyticsTag(KAnalyticsTag instance) {
    // The setters run in this fixed order. getPrivacyManagerProvider.get() builds the privacy
    // manager only on the first injection and returns the same one afterwards.
    BaseManager_MembersInjector.injectSetConfig(instance, getConfig());
    BaseManager_MembersInjector.injectSetPrivacyManager(instance, getPrivacyManagerProvider.get());
    BaseManager_MembersInjector.injectSetLogger(instance, getLogger());
    BaseManager_MembersInjector.injectSetEventBus(instance, (EventBus) getEventBusProvider.get());
    BaseManager_MembersInjector.injectSetSdkParametersManager(instance, getSdkParametersManager());
    return instance;
  }
}
