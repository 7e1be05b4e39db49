/*
 * Producer module that builds a HistoryHttpClient from Config settings, the Logger and the client
 * ID held in the asynchronously produced TrackingParameters.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.k.basemanager.Config;
import com.k.basemanager.Logger;
import com.k.basemanager.OkHttp.Client.HistoryHttpClient;
import com.k.basemanager.Privacy.TrackingParameters;

import dagger.producers.ProducerModule;
import dagger.producers.Produces;

@ProducerModule(includes = {
		ProducerConfig.class,
		ProducerLogger.class,
		ProducerTrackingParameters.class
})
public class ProducerHistoryHttpClient
{
	public ProducerHistoryHttpClient() { }

	@Produces
	public HistoryHttpClient getHistoryHTTPClient(Logger logger, Config config, TrackingParameters parameters)
	{
		// The client ID is read from TrackingParameters and turned into its string form for the
		// client constructor.
		String clientId = String.valueOf(parameters.getClientID().get());
		// The secret, token, base URL and user agent all come from Config; only the client ID
		// comes from TrackingParameters.
		return new HistoryHttpClient(config.getAppSecret(), config.getAppToken(), clientId, logger, config.getBaseUrl(), config.getUserAgent());
	}
}
