/*
 * Producer module that assembles an AnalyticsManager from the analytics HTTP client, the EventBus,
 * the Logger, the TrackingParameters and the Config, each supplied by one of the included producer
 * modules.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.google.common.eventbus.EventBus;
import com.k.basemanager.Analytics.AnalyticsManager;
import com.k.basemanager.Config;
import com.k.basemanager.Logger;
import com.k.basemanager.OkHttp.Client.AnalyticsHTTPClient;
import com.k.basemanager.Privacy.TrackingParameters;

import dagger.producers.ProducerModule;
import dagger.producers.Produces;

@ProducerModule(includes = {
		ProducerAnalyticsHttpClient.class,
		ProducerEventBus.class,
		ProducerLogger.class,
		ProducerTrackingParameters.class,
		ProducerConfig.class
})
public class ProducerAnalyticsManager
{
	public ProducerAnalyticsManager() { }

	@Produces
	public AnalyticsManager getAnalyticsManager(AnalyticsHTTPClient httpClient, EventBus eventBus, Logger logger, TrackingParameters trackingParameters, Config config)
	{
		// TrackingParameters comes from a background task, so this method runs only after that
		// task has finished.
		return new AnalyticsManager(httpClient, eventBus, logger, trackingParameters, config);
	}
}
