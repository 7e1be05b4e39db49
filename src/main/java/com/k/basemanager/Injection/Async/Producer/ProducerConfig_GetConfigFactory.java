/*
 * Producer that exposes ProducerConfig's Config to the production graph. It has no upstream
 * inputs, so it runs as soon as the base class computes it, under this class's token and with the
 * given executor and monitor.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.k.basemanager.Config;

import dagger.producers.internal.AbstractProducesMethodProducer;
import dagger.producers.monitoring.ProducerToken;
import dagger.producers.monitoring.ProductionComponentMonitor;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class ProducerConfig_GetConfigFactory extends AbstractProducesMethodProducer<Void, Config> {
	public final ProducerConfig module;

	public ProducerConfig_GetConfigFactory(ProducerConfig module, Provider<Executor> executorProvider, Provider<ProductionComponentMonitor> monitorProvider) {
		super(monitorProvider, ProducerToken.create(ProducerConfig_GetConfigFactory.class), executorProvider);
		this.module = module;
	}

	@Override
	public final ListenableFuture<Config> callProducesMethod(Void ignoredVoid) {
		// The module only returns a stored field, so the value is wrapped in an already-completed
		// future and no work is scheduled.
		return Futures.<Config>immediateFuture(module.getConfig());
	}

	@Override
	public final ListenableFuture<Void> collectDependencies() {
		// With nothing to wait for, this completes at once with null, which callProducesMethod
		// receives as its ignored Void argument.
		return Futures.<Void>immediateFuture(null);
	}

	public static ProducerConfig_GetConfigFactory create(ProducerConfig module, Provider<Executor> executorProvider, Provider<ProductionComponentMonitor> monitorProvider) {
		return new ProducerConfig_GetConfigFactory(module, executorProvider, monitorProvider);
	}
}
