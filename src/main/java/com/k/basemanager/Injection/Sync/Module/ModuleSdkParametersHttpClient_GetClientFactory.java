/*
 * Dagger Factory for SdkParametersHttpClient. On every get it resolves a Logger and then a Config
 * from its providers and passes them to ModuleSdkParametersHttpClient.getClient. No result is
 * cached, so each call yields a new client built on whatever instances the providers return.
 */
package com.k.basemanager.Injection.Sync.Module;

import com.k.basemanager.Config;
import com.k.basemanager.Logger;
import com.k.basemanager.OkHttp.Client.SdkParametersHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ModuleSdkParametersHttpClient_GetClientFactory implements Factory<SdkParametersHttpClient> {
  public final ModuleSdkParametersHttpClient module;

  public final Provider<Logger> loggerProvider;

  public final Provider<Config> configProvider;

  public ModuleSdkParametersHttpClient_GetClientFactory(ModuleSdkParametersHttpClient module,
      Provider<Logger> loggerProvider,
      Provider<Config> configProvider) {
    this.module = module;
    this.loggerProvider = loggerProvider;
    this.configProvider = configProvider;
  }

  @Override
  public SdkParametersHttpClient get() {
    // The Logger is fetched before the Config because Java evaluates arguments left to right, and
    // swapping them changes the order in which the upstream providers run.
    return getClient(module, loggerProvider.get(), configProvider.get());
  }

  public static ModuleSdkParametersHttpClient_GetClientFactory create(
      ModuleSdkParametersHttpClient module,
      Provider<Logger> loggerProvider,
      Provider<Config> configProvider) {
    return new ModuleSdkParametersHttpClient_GetClientFactory(module, loggerProvider, configProvider);
  }

  public static SdkParametersHttpClient getClient(ModuleSdkParametersHttpClient instance, Logger aLogger, Config aConfig) {
    // A null client becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.getClient(aLogger, aConfig), "Cannot return null from a non-@Nullable @Provides method");
  }
}
