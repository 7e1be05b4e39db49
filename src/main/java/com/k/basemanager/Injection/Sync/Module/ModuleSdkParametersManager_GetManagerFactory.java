/*
 * Dagger Factory for SdkParametersManager. Each get obtains an HTTP client and then a Logger from
 * its providers and passes them to ModuleSdkParametersManager.getManager. No result is kept, so
 * every call returns a new manager built on whatever instances the providers hand back.
 */
package com.k.basemanager.Injection.Sync.Module;

import com.k.basemanager.Logger;
import com.k.basemanager.OkHttp.Client.SdkParametersHttpClient;
import com.k.basemanager.SdkParameter.SdkParametersManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ModuleSdkParametersManager_GetManagerFactory implements Factory<SdkParametersManager> {
  public final ModuleSdkParametersManager module;

  public final Provider<SdkParametersHttpClient> clientProvider;

  public final Provider<Logger> loggerProvider;

  public ModuleSdkParametersManager_GetManagerFactory(ModuleSdkParametersManager module,
      Provider<SdkParametersHttpClient> clientProvider,
      Provider<Logger> loggerProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public SdkParametersManager get() {
    // The client provider runs first, so if it throws, the logger provider is never asked.
    return getManager(module, clientProvider.get(), loggerProvider.get());
  }

  public static ModuleSdkParametersManager_GetManagerFactory create(ModuleSdkParametersManager module,
      Provider<SdkParametersHttpClient> clientProvider,
      Provider<Logger> loggerProvider) {
    return new ModuleSdkParametersManager_GetManagerFactory(module, clientProvider, loggerProvider);
  }

  public static SdkParametersManager getManager(ModuleSdkParametersManager instance, SdkParametersHttpClient aHttpClient, Logger aLogger) {
    // A null manager is rejected with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.getManager(aHttpClient, aLogger), "Cannot return null from a non-@Nullable @Provides method");
  }
}
