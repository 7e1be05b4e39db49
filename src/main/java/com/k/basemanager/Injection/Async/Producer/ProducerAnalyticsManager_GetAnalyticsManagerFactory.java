/*
 * Producer that builds the AnalyticsManager once all five of its inputs are available.
 * collectDependencies starts the HTTP client, EventBus, Logger, TrackingParameters and Config
 * producers together and joins them into one list. The base class then hands that list to
 * callProducesMethod under this class's token, using the executor and monitor given at
 * construction. If any input fails, the AnalyticsManager future fails too.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.google.common.eventbus.EventBus;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.k.basemanager.Analytics.AnalyticsManager;
import com.k.basemanager.Config;
import com.k.basemanager.Logger;
import com.k.basemanager.OkHttp.Client.AnalyticsHTTPClient;
import com.k.basemanager.Privacy.TrackingParameters;

import dagger.producers.Producer;
import dagger.producers.internal.AbstractProducesMethodProducer;
import dagger.producers.internal.Producers;
import dagger.producers.monitoring.ProducerToken;
import dagger.producers.monitoring.ProductionComponentMonitor;

import java.util.List;
import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class ProducerAnalyticsManager_GetAnalyticsManagerFactory extends AbstractProducesMethodProducer<List<Object>, AnalyticsManager> {
	public final ProducerAnalyticsManager module;

	public final Producer<AnalyticsHTTPClient> httpClientProducer;

	public final Producer<EventBus> busProducer;

	public final Producer<Logger> loggerProducer;

	public final Producer<TrackingParameters> trackingParametersProducer;

	public final Producer<Config> configProducer;

	public ProducerAnalyticsManager_GetAnalyticsManagerFactory(ProducerAnalyticsManager module, Provider<Executor> executorProvider, Provider<ProductionComponentMonitor> monitorProvider, Producer<AnalyticsHTTPClient> httpClientProducer, Producer<EventBus> busProducer, Producer<Logger> loggerProducer, Producer<TrackingParameters> trackingParametersProducer, Producer<Config> configProducer) {
		super(monitorProvider, ProducerToken.create(ProducerAnalyticsManager_GetAnalyticsManagerFactory.class), executorProvider);
		this.module = module;
		// Each upstream producer is wrapped in a non-cancellation-propagating view, so cancelling
		// the AnalyticsManager production leaves those shared productions, such as the slower
		// TrackingParameters task, running for their other users.
		this.httpClientProducer = Producers.nonCancellationPropagatingViewOf(httpClientProducer);
		this.busProducer = Producers.nonCancellationPropagatingViewOf(busProducer);
		this.loggerProducer = Producers.nonCancellationPropagatingViewOf(loggerProducer);
		this.trackingParametersProducer = Producers.nonCancellationPropagatingViewOf(trackingParametersProducer);
		this.configProducer = Producers.nonCancellationPropagatingViewOf(configProducer);
	}

	@Override
	public final ListenableFuture<AnalyticsManager> callProducesMethod(List<Object> dependencies) {
		// The indices follow the order in collectDependencies: 0 is the HTTP client, 1 the
		// EventBus, 2 the Logger, 3 the TrackingParameters and 4 the Config. Adding or reordering
		// a dependency means changing both methods, or these casts fail. The synchronous result is
		// wrapped in an already-completed future.
		return Futures.<AnalyticsManager>immediateFuture(module.getAnalyticsManager((AnalyticsHTTPClient) dependencies.get(0), (EventBus) dependencies.get(1), (Logger) dependencies.get(2), (TrackingParameters) dependencies.get(3), (Config) dependencies.get(4)));
	}

	@Override
	public final ListenableFuture<List<Object>> collectDependencies() {
		// allAsList keeps the input order in its result list, and that order is what
		// callProducesMethod relies on.
		return Futures.allAsList(httpClientProducer.get(),
				busProducer.get(),
				loggerProducer.get(),
				trackingParametersProducer.get(),
				configProducer.get());
	}

	/**
	 * Static entry point that forwards every argument unchanged to the constructor.
	 */
	public static ProducerAnalyticsManager_GetAnalyticsManagerFactory create(ProducerAnalyticsManager module, Provider<Executor> executorProvider, Provider<ProductionComponentMonitor> monitorProvider, Producer<AnalyticsHTTPClient> httpClientProducer, Producer<EventBus> busProducer, Producer<Logger> loggerProducer, Producer<TrackingParameters> trackingParametersProducer, Producer<Config> configProducer) {
		return new ProducerAnalyticsManager_GetAnalyticsManagerFactory(module, executorProvider, monitorProvider, httpClientProducer, busProducer, loggerProducer, trackingParametersProducer, configProducer);
	}
}
