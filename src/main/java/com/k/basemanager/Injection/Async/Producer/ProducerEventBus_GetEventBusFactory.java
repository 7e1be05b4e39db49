/*
 * Producer that exposes ProducerEventBus's EventBus to the production graph. It has no upstream
 * inputs, so production can begin at once, under this class's token and with the executor and
 * monitor it was given.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.google.common.eventbus.EventBus;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import dagger.producers.internal.AbstractProducesMethodProducer;
import dagger.producers.monitoring.ProducerToken;
import dagger.producers.monitoring.ProductionComponentMonitor;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class ProducerEventBus_GetEventBusFactory extends AbstractProducesMethodProducer<Void, EventBus> {
	public final ProducerEventBus module;

	public ProducerEventBus_GetEventBusFactory(ProducerEventBus module, Provider<Executor> executorProvider, Provider<ProductionComponentMonitor> monitorProvider) {
		super(monitorProvider, ProducerToken.create(ProducerEventBus_GetEventBusFactory.class), executorProvider);
		this.module = module;
	}

	@Override
	public final ListenableFuture<EventBus> callProducesMethod(Void ignoredVoid) {
		// The stored bus is returned in an already-completed future, because no asynchronous work
		// is needed to get it.
		return Futures.<EventBus>immediateFuture(module.getEventBus());
	}

	@Override
	public final ListenableFuture<Void> collectDependencies() {
		// The Void dependency step completes immediately with null, so callProducesMethod is not
		// held up by any upstream producer.
		return Futures.<Void>immediateFuture(null);
	}

	public static ProducerEventBus_GetEventBusFactory create(ProducerEventBus module, Provider<Executor> executorProvider, Provider<ProductionComponentMonitor> monitorProvider) {
		return new ProducerEventBus_GetEventBusFactory(module, executorProvider, monitorProvider);
	}
}
