/*
 * Producer for TrackingParameters whose module method already returns a future. Unlike the other
 * factories, callProducesMethod returns that future directly instead of wrapping an immediate
 * result. The Logger and PrivacyManagerV2 are collected first. The TrackingParameters future then
 * completes when DeviceTrackingParametersTask finishes on its own thread.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.k.basemanager.Logger;
import com.k.basemanager.Privacy.PrivacyManagerV2;
import com.k.basemanager.Privacy.TrackingParameters;

import dagger.producers.Producer;
import dagger.producers.internal.AbstractProducesMethodProducer;
import dagger.producers.internal.Producers;
import dagger.producers.monitoring.ProducerToken;
import dagger.producers.monitoring.ProductionComponentMonitor;

import java.util.List;
import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class ProducerTrackingParameters_GetTrackingParametersFactory extends AbstractProducesMethodProducer<List<Object>, TrackingParameters> {
	public final ProducerTrackingParameters module;

	public final Producer<Logger> loggerProducer;

	public final Producer<PrivacyManagerV2> privacyManagerProducer;

	public ProducerTrackingParameters_GetTrackingParametersFactory(ProducerTrackingParameters module, Provider<Executor> executorProvider, Provider<ProductionComponentMonitor> monitorProvider, Producer<Logger> loggerProducer, Producer<PrivacyManagerV2> privacyManagerProducer) {
		super(monitorProvider, ProducerToken.create(ProducerTrackingParameters_GetTrackingParametersFactory.class), executorProvider);
		this.module = module;
		this.loggerProducer = Producers.nonCancellationPropagatingViewOf(loggerProducer);
		// These views keep a cancelled TrackingParameters production from cancelling the shared
		// Logger and PrivacyManagerV2 productions.
		this.privacyManagerProducer = Producers.nonCancellationPropagatingViewOf(privacyManagerProducer);
	}

	@Override
	public final ListenableFuture callProducesMethod(List<Object> dependencies) {
		// Index 0 is the Logger and index 1 the PrivacyManagerV2, in the order that
		// collectDependencies lists them. Each call starts a new background task.
		return module.getTrackingParameters((Logger) dependencies.get(0), (PrivacyManagerV2) dependencies.get(1));
	}

	@Override
	public final ListenableFuture<List<Object>> collectDependencies() {
		// If either input fails, allAsList fails and the background task is never started.
		return Futures.allAsList(loggerProducer.get(),
				privacyManagerProducer.get());
	}

	public static ProducerTrackingParameters_GetTrackingParametersFactory create(ProducerTrackingParameters module, Provider<Executor> executorProvider, Provider<ProductionComponentMonitor> monitorProvider, Producer<Logger> loggerProducer, Producer<PrivacyManagerV2> privacyManagerProducer) {
		return new ProducerTrackingParameters_GetTrackingParametersFactory(module, executorProvider, monitorProvider, loggerProducer, privacyManagerProducer);
	}
}
