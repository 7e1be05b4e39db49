/*
 * Declares a Dagger module for the analytics production component that declares a multibound set
 * of monitor factories and provides one production-scoped monitor built from that set and the
 * component.
 */
package com.k.analyticstag.Injection.Component;

import dagger.Provides;
import dagger.multibindings.Multibinds;
import dagger.producers.ProductionScope;
import dagger.producers.monitoring.ProductionComponentMonitor;
import dagger.producers.monitoring.internal.Monitors;

import java.util.Set;

import javax.inject.Provider;

@dagger.Module
public abstract class AnalyticsProductionComponent_MonitoringModule {
  @Multibinds
  public abstract Set<ProductionComponentMonitor.Factory> setOfFactories();

  @Provides
  @ProductionScope
  public static ProductionComponentMonitor monitor(Provider<AnalyticsProductionComponent> componentProvider,
      Provider<Set<ProductionComponentMonitor.Factory>> factoriesProvider) {
    return Monitors.createMonitorForComponent(componentProvider, factoriesProvider);
  }
}
