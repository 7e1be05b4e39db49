/*
 * Dagger Factory for the Context binding; every get call delegates to ModuleApp.getContext on the
 * module held since construction.
 */
package com.k.basemanager.Injection.Sync.Module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ModuleApp_GetContextFactory implements Factory<Context> {
  public final ModuleApp module;

  public ModuleApp_GetContextFactory(ModuleApp module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return getContext(module);
  }

  public static ModuleApp_GetContextFactory create(ModuleApp module) {
    return new ModuleApp_GetContextFactory(module);
  }

  public static Context getContext(ModuleApp instance) {
    // If ModuleApp.getContext returns null, checkNotNull throws a NullPointerException with this
    // message rather than letting null be injected.
    return Preconditions.checkNotNull(instance.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
