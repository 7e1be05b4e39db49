/*
 * Module that supplies the @Production Executor for the production graph: a cached thread pool,
 * which starts threads on demand and reuses idle ones.
 */
package com.k.basemanager.Injection.Async.Producer;

import dagger.Module;
import dagger.Provides;
import dagger.producers.Production;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@Module
public final class ProducerExecutor {

	@Production
	@Provides
	public static Executor executor() {
		return Executors.newCachedThreadPool();
	}
}
