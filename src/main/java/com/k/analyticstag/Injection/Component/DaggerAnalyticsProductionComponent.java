/*
 * Assembles the analytics dependency graph as a Dagger producer component. The constructor is
 * reached through builder().build() and passes eight module instances to initialize, which wraps
 * each module method in a producer. All producers share one lazily created executor and one
 * monitor, and several take other producers as inputs, so producing one value may first produce
 * its inputs. getAnalyticsManager and getHistoryClient start the graph and return
 * ListenableFutures through entry-point views tied to this component. When a future from either
 * view is cancelled, onProducerFutureCancelled cancels every producer in the graph.
 */
package com.k.analyticstag.Injection.Component;

import com.google.common.util.concurrent.ListenableFuture;
import com.k.basemanager.Injection.Async.Producer.ProducerAnalyticsHttpClient;
import com.k.basemanager.Injection.Async.Producer.ProducerAnalyticsHttpClient_GetAnalyticsHTTPClientFactory;
import com.k.basemanager.Injection.Async.Producer.ProducerAnalyticsManager;
import com.k.basemanager.Injection.Async.Producer.ProducerAnalyticsManager_GetAnalyticsManagerFactory;
import com.k.basemanager.Injection.Async.Producer.ProducerConfig;
import com.k.basemanager.Injection.Async.Producer.ProducerConfig_GetConfigFactory;
import com.k.basemanager.Injection.Async.Producer.ProducerEventBus;
import com.k.basemanager.Injection.Async.Producer.ProducerEventBus_GetEventBusFactory;
import com.k.basemanager.Injection.Async.Producer.ProducerExecutor_ExecutorFactory;
import com.k.basemanager.Injection.Async.Producer.ProducerHistoryHttpClient;
import com.k.basemanager.Injection.Async.Producer.ProducerHistoryHttpClient_GetHistoryHTTPClientFactory;
import com.k.basemanager.Injection.Async.Producer.ProducerLogger;
import com.k.basemanager.Injection.Async.Producer.ProducerLogger_GetLoggerFactory;
import com.k.basemanager.Injection.Async.Producer.ProducerPrivacy;
import com.k.basemanager.Injection.Async.Producer.ProducerPrivacy_GetPrivacyManagerFactory;
import com.k.basemanager.Injection.Async.Producer.ProducerTrackingParameters;
import com.k.basemanager.Injection.Async.Producer.ProducerTrackingParameters_GetTrackingParametersFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.SetFactory;
import dagger.producers.Producer;
import dagger.producers.internal.CancellationListener;
import dagger.producers.internal.Producers;

import javax.inject.Provider;

/**
 * The fields hold raw Producer and Provider types, so the unchecked warnings from wiring them
 * together are suppressed.
 */
@SuppressWarnings("unchecked")
public final class DaggerAnalyticsProductionComponent implements AnalyticsProductionComponent, CancellationListener {
  /**
   * Producer for the analytics HTTP client, built from the logger and config producers.
   */
  public Producer getAnalyticsHTTPClientProducer;

  /**
   * Entry-point view over getAnalyticsManagerProducer; getAnalyticsManager reads from it, so
   * cancelling the returned future notifies this component.
   */
  public Producer getAnalyticsManagerEntryPoint;

  /**
   * Producer for the analytics manager, the widest node: it takes the HTTP client, event bus,
   * logger, tracking-parameters and config producers.
   */
  public Producer getAnalyticsManagerProducer;

  public Producer getConfigProducer;

  public Producer getEventBusProducer;

  /**
   * Entry-point view over getHistoryHTTPClientProducer, read by getHistoryClient.
   */
  public Producer getHistoryClientEntryPoint;

  public Producer getHistoryHTTPClientProducer;

  public Producer getLoggerProducer;

  public Producer getPrivacyManagerProducer;

  /**
   * Takes the logger and privacy-manager producers, and is itself an input to both the analytics
   * manager and the history client.
   */
  public Producer getTrackingParametersProducer;

  /**
   * Provider that hands back this component itself; only the monitor provider uses it.
   */
  public Provider analyticsProductionComponentProvider;

  /**
   * Cached monitor passed to every producer.
   */
  public Provider monitorProvider;

  /**
   * Cached executor provider, so every producer receives the same executor instance.
   */
  public Provider productionImplementationExecutorProvider;

  DaggerAnalyticsProductionComponent(
      ProducerHistoryHttpClient producerHistoryHttpClientParam,
      ProducerConfig producerConfigParam,
      ProducerLogger producerLoggerParam,
      ProducerTrackingParameters producerTrackingParametersParam,
      ProducerPrivacy producerPrivacyParam,
      ProducerAnalyticsManager producerAnalyticsManagerParam,
      ProducerAnalyticsHttpClient producerAnalyticsHttpClientParam,
      ProducerEventBus producerEventBusParam) {

    // All wiring happens in initialize; the module parameters are not kept as fields, only the
    // producers built from them.
    initialize(producerHistoryHttpClientParam, producerConfigParam, producerLoggerParam, producerTrackingParametersParam, producerPrivacyParam, producerAnalyticsManagerParam, producerAnalyticsHttpClientParam, producerEventBusParam);

  }

  /**
   * Each call returns a new, empty builder.
   */
  public static DaggerAnalyticsProductionComponent$Builder builder() {
    return new DaggerAnalyticsProductionComponent$Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final ProducerHistoryHttpClient producerHistoryHttpClientParam,
      final ProducerConfig producerConfigParam, final ProducerLogger producerLoggerParam,
      final ProducerTrackingParameters producerTrackingParametersParam,
      final ProducerPrivacy producerPrivacyParam,
      final ProducerAnalyticsManager producerAnalyticsManagerParam,
      final ProducerAnalyticsHttpClient producerAnalyticsHttpClientParam,
      final ProducerEventBus producerEventBusParam) {

    // DoubleCheck caches the first executor created, so the factory runs at most once per
    // component.
    this.productionImplementationExecutorProvider = DoubleCheck.provider(ProducerExecutor_ExecutorFactory.create());
    // Must exist before the monitor provider on the next line, which takes it as an input.
    this.analyticsProductionComponentProvider = InstanceFactory.<AnalyticsProductionComponent>create(this);
    // The monitor is built from this component and an empty set, and is cached like the executor.
    this.monitorProvider = DoubleCheck.provider(AnalyticsProductionComponent_MonitoringModule_MonitorFactory.create(analyticsProductionComponentProvider, SetFactory.empty()));
    // Logger and config are created first because later producers take them as inputs; creating a
    // producer before its inputs would pass it null references.
    this.getLoggerProducer = ProducerLogger_GetLoggerFactory.create(producerLoggerParam, productionImplementationExecutorProvider, monitorProvider);
    this.getConfigProducer = ProducerConfig_GetConfigFactory.create(producerConfigParam, productionImplementationExecutorProvider, monitorProvider);
    // Depends on the logger and config producers created just above.
    this.getAnalyticsHTTPClientProducer = ProducerAnalyticsHttpClient_GetAnalyticsHTTPClientFactory.create(producerAnalyticsHttpClientParam, productionImplementationExecutorProvider, monitorProvider, getLoggerProducer, getConfigProducer);
    this.getEventBusProducer = ProducerEventBus_GetEventBusFactory.create(producerEventBusParam, productionImplementationExecutorProvider, monitorProvider);
    this.getPrivacyManagerProducer = ProducerPrivacy_GetPrivacyManagerFactory.create(producerPrivacyParam, productionImplementationExecutorProvider, monitorProvider);
    // Needs the privacy-manager producer from the previous line as well as the logger.
    this.getTrackingParametersProducer = ProducerTrackingParameters_GetTrackingParametersFactory.create(producerTrackingParametersParam, productionImplementationExecutorProvider, monitorProvider, getLoggerProducer, getPrivacyManagerProducer);
    // Takes five producers, so it has to follow every one of them in this sequence.
    this.getAnalyticsManagerProducer = ProducerAnalyticsManager_GetAnalyticsManagerFactory.create(producerAnalyticsManagerParam, productionImplementationExecutorProvider, monitorProvider, getAnalyticsHTTPClientProducer, getEventBusProducer, getLoggerProducer, getTrackingParametersProducer, getConfigProducer);
    // The entry-point view registers this component as the cancellation listener for the futures
    // it returns.
    this.getAnalyticsManagerEntryPoint = Producers.entryPointViewOf(getAnalyticsManagerProducer, this);
    // Reuses the logger, config and tracking-parameters producers, so both entry points share
    // those nodes of the graph.
    this.getHistoryHTTPClientProducer = ProducerHistoryHttpClient_GetHistoryHTTPClientFactory.create(producerHistoryHttpClientParam, productionImplementationExecutorProvider, monitorProvider, getLoggerProducer, getConfigProducer, getTrackingParametersProducer);
    this.getHistoryClientEntryPoint = Producers.entryPointViewOf(getHistoryHTTPClientProducer, this);
  }

  @Override
  public final ListenableFuture getAnalyticsManager() {
    // Returns the future from the entry-point view; its value is available once the input
    // producers have completed.
    return getAnalyticsManagerEntryPoint.get();
  }

  @Override
  public final ListenableFuture getHistoryClient() {
    // Same pattern as getAnalyticsManager, through the history-client entry point.
    return getHistoryClientEntryPoint.get();
  }

  @Override
  public final void onProducerFutureCancelled(boolean mayInterruptIfRunning) {
    // Cancels consumers before the producers they depend on: the two entry-point producers, then
    // tracking parameters, privacy, event bus and HTTP client, and finally config and logger.
    // mayInterruptIfRunning is passed through to each producer.
    Producers.cancel(getHistoryHTTPClientProducer, mayInterruptIfRunning);

    Producers.cancel(getAnalyticsManagerProducer, mayInterruptIfRunning);

    Producers.cancel(getTrackingParametersProducer, mayInterruptIfRunning);

    Producers.cancel(getPrivacyManagerProducer, mayInterruptIfRunning);

    Producers.cancel(getEventBusProducer, mayInterruptIfRunning);

    Producers.cancel(getAnalyticsHTTPClientProducer, mayInterruptIfRunning);

    Producers.cancel(getConfigProducer, mayInterruptIfRunning);

    Producers.cancel(getLoggerProducer, mayInterruptIfRunning);
  }
}
