/*
 * Supplies a Guava EventBus, marked @Singleton so that a component with that scope keeps one bus
 * for all consumers.
 */
package com.k.basemanager.Injection.Sync.Module;

import com.google.common.eventbus.EventBus;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ModuleEventBus {
    @Provides
    @Singleton
    public EventBus getEventBus() {
        return new EventBus();
    }
}
