/*
 * Producer module that hands the Logger instance given at construction to the production graph
 * unchanged.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.k.basemanager.Logger;

import dagger.producers.ProducerModule;
import dagger.producers.Produces;

@ProducerModule
public class ProducerLogger
{
	public Logger mLogger;

	public ProducerLogger(Logger logger)
	{
		mLogger = logger;
	}

	@Produces
	public Logger getLogger()
	{
		return mLogger;
	}
}
