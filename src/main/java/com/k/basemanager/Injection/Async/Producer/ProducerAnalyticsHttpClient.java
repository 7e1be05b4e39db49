/*
 * Producer module that builds an AnalyticsHTTPClient from the Logger and Config supplied by the
 * included ProducerConfig and ProducerLogger modules, so both must be present in the production
 * graph.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.k.basemanager.Config;
import com.k.basemanager.Logger;
import com.k.basemanager.OkHttp.Client.AnalyticsHTTPClient;

import dagger.producers.ProducerModule;
import dagger.producers.Produces;

@ProducerModule(includes = {
		ProducerConfig.class,
		ProducerLogger.class
})
public class ProducerAnalyticsHttpClient
{
	public ProducerAnalyticsHttpClient(){ }

	@Produces
	public AnalyticsHTTPClient getAnalyticsHTTPClient(Logger logger, Config config)
	{
		return new AnalyticsHTTPClient(logger, config);
	}
}
