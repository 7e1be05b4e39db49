/*
 * Supplies the production component monitor on demand by holding the component and factory-set
 * providers. Each get delegates to the module's static monitor method and rejects a null result.
 */
package com.k.analyticstag.Injection.Component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.producers.monitoring.ProductionComponentMonitor;

import java.util.Set;

import javax.inject.Provider;

public final class AnalyticsProductionComponent_MonitoringModule_MonitorFactory implements Factory<ProductionComponentMonitor> {

  public final Provider<AnalyticsProductionComponent> componentProvider;

  public final Provider<Set<ProductionComponentMonitor.Factory>> factoriesProvider;

  public AnalyticsProductionComponent_MonitoringModule_MonitorFactory(
      Provider<AnalyticsProductionComponent> componentProvider,
      Provider<Set<ProductionComponentMonitor.Factory>> factoriesProvider) {
    this.componentProvider = componentProvider;
    this.factoriesProvider = factoriesProvider;
  }

  /**
   * Equivalent to the constructor: both only store the two providers and call neither of them.
   */
  public static AnalyticsProductionComponent_MonitoringModule_MonitorFactory create(
      Provider<AnalyticsProductionComponent> componentProvider,
      Provider<Set<ProductionComponentMonitor.Factory>> factoriesProvider) {
    return new AnalyticsProductionComponent_MonitoringModule_MonitorFactory(componentProvider, factoriesProvider);
  }

  /**
   * No instance is kept here, so every call runs the module method again and can return a
   * different monitor.
   */
  @Override
  public final ProductionComponentMonitor get() {
    return monitor(componentProvider, factoriesProvider);
  }

  public static ProductionComponentMonitor monitor(
      Provider<AnalyticsProductionComponent> componentProvider,
      Provider<Set<ProductionComponentMonitor.Factory>> factoriesProvider) {
    // checkNotNull throws a NullPointerException with this message if the module returns null,
    // because monitor is not marked @Nullable.
    return Preconditions.checkNotNull(AnalyticsProductionComponent_MonitoringModule.monitor(componentProvider, factoriesProvider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
