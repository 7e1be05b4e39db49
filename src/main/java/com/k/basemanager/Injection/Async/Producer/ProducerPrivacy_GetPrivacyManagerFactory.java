/*
 * Producer that exposes ProducerPrivacy's PrivacyManagerV2 to the production graph. It has no
 * upstream inputs, so production starts at once, under this class's token and with the executor
 * and monitor it was given.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.k.basemanager.Privacy.PrivacyManagerV2;

import dagger.producers.internal.AbstractProducesMethodProducer;
import dagger.producers.monitoring.ProducerToken;
import dagger.producers.monitoring.ProductionComponentMonitor;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class ProducerPrivacy_GetPrivacyManagerFactory extends AbstractProducesMethodProducer<Void, PrivacyManagerV2> {
	public final ProducerPrivacy module;

	public ProducerPrivacy_GetPrivacyManagerFactory(ProducerPrivacy module, Provider<Executor> executorProvider, Provider<ProductionComponentMonitor> monitorProvider) {
		super(monitorProvider, ProducerToken.create(ProducerPrivacy_GetPrivacyManagerFactory.class), executorProvider);
		this.module = module;
	}

	@Override
	public final ListenableFuture<PrivacyManagerV2> callProducesMethod(Void ignoredVoid) {
		// The stored manager is returned in an already-completed future, because the module does
		// no asynchronous work to get it.
		return Futures.<PrivacyManagerV2>immediateFuture(module.getPrivacyManager());
	}

	@Override
	public final ListenableFuture<Void> collectDependencies() {
		// The Void dependency step completes immediately with null, so callProducesMethod runs
		// without waiting on any upstream producer.
		return Futures.<Void>immediateFuture(null);
	}

	public static ProducerPrivacy_GetPrivacyManagerFactory create(ProducerPrivacy module, Provider<Executor> executorProvider, Provider<ProductionComponentMonitor> monitorProvider) {
		return new ProducerPrivacy_GetPrivacyManagerFactory(module, executorProvider, monitorProvider);
	}
}
