/*
 * Collects modules for an analytics component through chained setters and then builds it. Each
 * setter rejects null and returns the same builder. build requires the config and app modules,
 * creates default instances of the five other modules left unset, and passes all seven to the
 * component constructor.
 */
package com.k.analyticstag.Injection.Component;

import com.k.basemanager.Injection.Sync.Module.ModuleApp;
import com.k.basemanager.Injection.Sync.Module.ModuleConfig;
import com.k.basemanager.Injection.Sync.Module.ModuleEventBus;
import com.k.basemanager.Injection.Sync.Module.ModuleLogger;
import com.k.basemanager.Injection.Sync.Module.ModulePrivacy;
import com.k.basemanager.Injection.Sync.Module.ModuleSdkParametersHttpClient;
import com.k.basemanager.Injection.Sync.Module.ModuleSdkParametersManager;

import dagger.internal.Preconditions;

public final class DaggerAnalyticsComponent$Builder {
  public ModuleApp moduleApp;

  public ModuleConfig moduleConfig;

  public ModulePrivacy modulePrivacy;

  public ModuleEventBus moduleEventBus;

  public ModuleLogger moduleLogger;

  public ModuleSdkParametersManager moduleSdkParametersManager;

  public ModuleSdkParametersHttpClient moduleSdkParametersHttpClient;

  /**
   * Package-private, so code outside this package gets a builder through
   * DaggerAnalyticsComponent.builder().
   */
  DaggerAnalyticsComponent$Builder() {
  }

  /**
   * Calling a setter twice keeps only the last module, and a null argument throws at once instead
   * of failing later in build.
   */
  public final DaggerAnalyticsComponent$Builder moduleApp(ModuleApp moduleApp) {
    this.moduleApp = Preconditions.checkNotNull(moduleApp);
    return this;
  }

  public final DaggerAnalyticsComponent$Builder moduleConfig(ModuleConfig moduleConfig) {
    this.moduleConfig = Preconditions.checkNotNull(moduleConfig);
    return this;
  }

  public final DaggerAnalyticsComponent$Builder modulePrivacy(ModulePrivacy modulePrivacy) {
    this.modulePrivacy = Preconditions.checkNotNull(modulePrivacy);
    return this;
  }

  public final DaggerAnalyticsComponent$Builder moduleEventBus(ModuleEventBus moduleEventBus) {
    this.moduleEventBus = Preconditions.checkNotNull(moduleEventBus);
    return this;
  }

  public final DaggerAnalyticsComponent$Builder moduleLogger(ModuleLogger moduleLogger) {
    this.moduleLogger = Preconditions.checkNotNull(moduleLogger);
    return this;
  }

  public final DaggerAnalyticsComponent$Builder moduleSdkParametersManager(
      ModuleSdkParametersManager moduleSdkParametersManager) {
    this.moduleSdkParametersManager = Preconditions.checkNotNull(moduleSdkParametersManager);
    return this;
  }

  public final DaggerAnalyticsComponent$Builder moduleSdkParametersHttpClient(
      ModuleSdkParametersHttpClient moduleSdkParametersHttpClient) {
    this.moduleSdkParametersHttpClient = Preconditions.checkNotNull(moduleSdkParametersHttpClient);
    return this;
  }

  public final AnalyticsComponent build() {
    // checkBuilderRequirement throws if the module was never set. Config is checked first, so when
    // both are missing the error names ModuleConfig.
    Preconditions.checkBuilderRequirement(moduleConfig, ModuleConfig.class);
    Preconditions.checkBuilderRequirement(moduleApp, ModuleApp.class);
    // Each unset optional module gets a fresh no-argument instance, and the default is written
    // back to its field, so a second build call reuses the same module objects.
    if (modulePrivacy == null) {
    this.modulePrivacy = new ModulePrivacy();
  }
    if (moduleEventBus == null) {
    this.moduleEventBus = new ModuleEventBus();
  }
    if (moduleLogger == null) {
    this.moduleLogger = new ModuleLogger();
  }
    if (moduleSdkParametersManager == null) {
    this.moduleSdkParametersManager = new ModuleSdkParametersManager();
  }
    if (moduleSdkParametersHttpClient == null) {
    this.moduleSdkParametersHttpClient = new ModuleSdkParametersHttpClient();
  }
    // Config comes before app here, unlike the field order, and the order must match the component
    // constructor's parameter list.
    return new DaggerAnalyticsComponent(moduleConfig, moduleApp, modulePrivacy, moduleEventBus, moduleLogger, moduleSdkParametersManager, moduleSdkParametersHttpClient);
  }
}
