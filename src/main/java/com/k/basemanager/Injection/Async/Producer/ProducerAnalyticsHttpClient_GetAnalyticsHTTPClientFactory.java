/*
 * Producer that runs ProducerAnalyticsHttpClient.getAnalyticsHTTPClient once its Logger and Config
 * are ready. collectDependencies starts both upstream producers and joins them into one list
 * future. The base class then passes that list to callProducesMethod, using the executor and
 * monitor given at construction and this class's token.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.k.basemanager.Config;
import com.k.basemanager.Logger;
import com.k.basemanager.OkHttp.Client.AnalyticsHTTPClient;

import dagger.producers.Producer;
import dagger.producers.internal.AbstractProducesMethodProducer;
import dagger.producers.internal.Producers;
import dagger.producers.monitoring.ProducerToken;
import dagger.producers.monitoring.ProductionComponentMonitor;

import java.util.List;
import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class ProducerAnalyticsHttpClient_GetAnalyticsHTTPClientFactory extends AbstractProducesMethodProducer<List<Object>, AnalyticsHTTPClient> {
	public final ProducerAnalyticsHttpClient module;

	public final Producer<Logger> loggerProducer;

	public final Producer<Config> configProducer;

	public ProducerAnalyticsHttpClient_GetAnalyticsHTTPClientFactory(ProducerAnalyticsHttpClient module, Provider<Executor> executorProvider, Provider<ProductionComponentMonitor> monitorProvider, Producer<Logger> loggerProducer, Producer<Config> configProducer) {
		super(monitorProvider, ProducerToken.create(ProducerAnalyticsHttpClient_GetAnalyticsHTTPClientFactory.class), executorProvider);
		this.module = module;
		// The upstream producers are wrapped so that cancelling this production does not cancel
		// the Logger or Config productions, which other bindings may share.
		this.loggerProducer = Producers.nonCancellationPropagatingViewOf(loggerProducer);
		this.configProducer = Producers.nonCancellationPropagatingViewOf(configProducer);
	}

	@Override
	public final ListenableFuture<AnalyticsHTTPClient> callProducesMethod(List<Object> dependencies) {
		// The list order must match collectDependencies: index 0 is the Logger and index 1 the
		// Config, so reordering either side makes these casts fail. The module method is
		// synchronous, so its result is wrapped in an already-completed future.
		return Futures.<AnalyticsHTTPClient>immediateFuture(module.getAnalyticsHTTPClient((Logger) dependencies.get(0), (Config) dependencies.get(1)));
	}

	@Override
	public final ListenableFuture<List<Object>> collectDependencies() {
		// allAsList fails as a whole if either dependency fails, and then callProducesMethod is
		// never reached.
		return Futures.allAsList(loggerProducer.get(),
				configProducer.get());
	}

	public static ProducerAnalyticsHttpClient_GetAnalyticsHTTPClientFactory create(ProducerAnalyticsHttpClient module, Provider<Executor> executorProvider, Provider<ProductionComponentMonitor> monitorProvider, Producer<Logger> loggerProducer, Producer<Config> configProducer) {
		return new ProducerAnalyticsHttpClient_GetAnalyticsHTTPClientFactory(module, executorProvider, monitorProvider, loggerProducer, configProducer);
	}
}
