/*
 * Dagger Factory for Config. On each get it pulls a Context from the context provider and passes
 * it to ModuleConfig.getConfig, so every call builds a new Config and runs the module's
 * lowercasing again.
 */
package com.k.basemanager.Injection.Sync.Module;

import android.content.Context;

import com.k.basemanager.Config;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ModuleConfig_GetConfigFactory implements Factory<Config> {
  public final ModuleConfig module;

  public final Provider<Context> contextProvider;

  public ModuleConfig_GetConfigFactory(ModuleConfig module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Config get() {
    // The Context is fetched before getConfig runs, so if the context provider throws, the module
    // is never called.
    return getConfig(module, contextProvider.get());
  }

  public static ModuleConfig_GetConfigFactory create(
      ModuleConfig module, Provider<Context> contextProvider) {
    return new ModuleConfig_GetConfigFactory(module, contextProvider);
  }

  public static Config getConfig(ModuleConfig instance, Context aContext) {
    // A null Config is rejected with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.getConfig(aContext), "Cannot return null from a non-@Nullable @Provides method");
  }
}
