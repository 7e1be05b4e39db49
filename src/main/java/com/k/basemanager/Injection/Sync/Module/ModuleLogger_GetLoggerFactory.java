/*
 * Dagger Factory for Logger. On each get it first asks the Config provider for a Config and then
 * hands that Config to ModuleLogger.getLogger. Nothing is kept between calls, so every get returns
 * a new Logger.
 */
package com.k.basemanager.Injection.Sync.Module;

import com.k.basemanager.Config;
import com.k.basemanager.Logger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ModuleLogger_GetLoggerFactory implements Factory<Logger> {
  public final ModuleLogger module;

  public final Provider<Config> configProvider;

  public ModuleLogger_GetLoggerFactory(ModuleLogger module, Provider<Config> configProvider) {
    this.module = module;
    this.configProvider = configProvider;
  }

  @Override
  public Logger get() {
    // Config is resolved before the module is called, so a failure in the Config provider stops
    // the call before any Logger is built.
    return getLogger(module, configProvider.get());
  }

  public static ModuleLogger_GetLoggerFactory create(
      ModuleLogger module, Provider<Config> configProvider) {
    return new ModuleLogger_GetLoggerFactory(module, configProvider);
  }

  public static Logger getLogger(ModuleLogger instance, Config config) {
    // A null Logger is turned into a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.getLogger(config), "Cannot return null from a non-@Nullable @Provides method");
  }
}
