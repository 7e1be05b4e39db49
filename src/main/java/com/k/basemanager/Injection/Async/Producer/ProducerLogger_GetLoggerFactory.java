/*
 * Producer that exposes ProducerLogger's Logger to the production graph. It has no upstream
 * inputs, so production starts at once, under this class's token and with the executor and monitor
 * it was given.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.k.basemanager.Logger;

import dagger.producers.internal.AbstractProducesMethodProducer;
import dagger.producers.monitoring.ProducerToken;
import dagger.producers.monitoring.ProductionComponentMonitor;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class ProducerLogger_GetLoggerFactory extends AbstractProducesMethodProducer<Void, Logger> {
	public final ProducerLogger module;

	public ProducerLogger_GetLoggerFactory(ProducerLogger module, Provider<Executor> executorProvider, Provider<ProductionComponentMonitor> monitorProvider) {
		super(monitorProvider, ProducerToken.create(ProducerLogger_GetLoggerFactory.class), executorProvider);
		this.module = module;
	}

	@Override
	public final ListenableFuture<Logger> callProducesMethod(Void ignoredVoid) {
		// The stored Logger is returned in an already-completed future, because no asynchronous
		// work is needed.
		return Futures.<Logger>immediateFuture(module.getLogger());
	}

	@Override
	public final ListenableFuture<Void> collectDependencies() {
		// The Void dependency step completes immediately with null, which callProducesMethod
		// ignores.
		return Futures.<Void>immediateFuture(null);
	}

	public static ProducerLogger_GetLoggerFactory create(ProducerLogger module, Provider<Executor> executorProvider, Provider<ProductionComponentMonitor> monitorProvider) {
		return new ProducerLogger_GetLoggerFactory(module, executorProvider, monitorProvider);
	}
}
