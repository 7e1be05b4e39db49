/*
 * Producer that runs ProducerHistoryHttpClient.getHistoryHTTPClient once the Logger, Config and
 * TrackingParameters are ready. collectDependencies starts the three upstream producers together
 * and joins them into a single list future. The base class then passes that list to
 * callProducesMethod under this class's token, using the given executor and monitor.
 * TrackingParameters comes from a background task, so it is usually the input this producer waits
 * on longest.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.k.basemanager.Config;
import com.k.basemanager.Logger;
import com.k.basemanager.OkHttp.Client.HistoryHttpClient;
import com.k.basemanager.Privacy.TrackingParameters;

import dagger.producers.Producer;
import dagger.producers.internal.AbstractProducesMethodProducer;
import dagger.producers.internal.Producers;
import dagger.producers.monitoring.ProducerToken;
import dagger.producers.monitoring.ProductionComponentMonitor;

import java.util.List;
import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class ProducerHistoryHttpClient_GetHistoryHTTPClientFactory extends AbstractProducesMethodProducer<List<Object>, HistoryHttpClient> {
  public final ProducerHistoryHttpClient module;

  public final Producer<Logger> loggerProducer;

  public final Producer<Config> configProducer;

  public final Producer<TrackingParameters> trackingParametersProducer;

  public ProducerHistoryHttpClient_GetHistoryHTTPClientFactory(ProducerHistoryHttpClient module, Provider<Executor> executorProvider, Provider<ProductionComponentMonitor> monitorProvider, Producer<Logger> loggerProducer, Producer<Config> configProducer, Producer<TrackingParameters> trackingParametersProducer) {
    super(monitorProvider, ProducerToken.create(ProducerHistoryHttpClient_GetHistoryHTTPClientFactory.class), executorProvider);
    this.module = module;
    // Non-cancellation-propagating views keep a cancelled HistoryHttpClient production from
    // cancelling the shared Logger, Config or TrackingParameters productions.
    this.loggerProducer = Producers.nonCancellationPropagatingViewOf(loggerProducer);
    this.configProducer = Producers.nonCancellationPropagatingViewOf(configProducer);
    this.trackingParametersProducer = Producers.nonCancellationPropagatingViewOf(trackingParametersProducer);
  }

  @Override
  public final ListenableFuture<HistoryHttpClient> callProducesMethod(List<Object> dependencies) {
    // The indices follow collectDependencies: 0 is the Logger, 1 the Config and 2 the
    // TrackingParameters. Note that the module method takes them in this same order, not the
    // constructor's order. The synchronous result is wrapped in an already-completed future.
    return Futures.<HistoryHttpClient>immediateFuture(module.getHistoryHTTPClient((Logger) dependencies.get(0), (Config) dependencies.get(1), (TrackingParameters) dependencies.get(2)));
  }

  @Override
  public final ListenableFuture<List<Object>> collectDependencies() {
    // If any of the three fails, allAsList fails and the HistoryHttpClient is never built.
    return Futures.allAsList(loggerProducer.get(),
        configProducer.get(),
        trackingParametersProducer.get());
  }

  public static ProducerHistoryHttpClient_GetHistoryHTTPClientFactory create(ProducerHistoryHttpClient module, Provider<Executor> executorProvider, Provider<ProductionComponentMonitor> monitorProvider, Producer<Logger> loggerProducer, Producer<Config> configProducer, Producer<TrackingParameters> trackingParametersProducer) {
    return new ProducerHistoryHttpClient_GetHistoryHTTPClientFactory(module, executorProvider, monitorProvider, loggerProducer, configProducer, trackingParametersProducer);
  }
}
