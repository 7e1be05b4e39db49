/*
 * Dagger Factory for the EventBus binding. Each get goes through ModuleEventBus.getEventBus and so
 * returns a newly made bus, because nothing is cached here.
 */
package com.k.basemanager.Injection.Sync.Module;

import com.google.common.eventbus.EventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ModuleEventBus_GetEventBusFactory implements Factory<EventBus> {
  public final ModuleEventBus module;

  public ModuleEventBus_GetEventBusFactory(ModuleEventBus module) {
    this.module = module;
  }

  @Override
  public EventBus get() {
    return getEventBus(module);
  }

  /**
   * Static creator for a factory bound to the given module; later get calls reuse that module.
   */
  public static ModuleEventBus_GetEventBusFactory create(ModuleEventBus module) {
    return new ModuleEventBus_GetEventBusFactory(module);
  }

  public static EventBus getEventBus(ModuleEventBus instance) {
    // A null bus triggers a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.getEventBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
