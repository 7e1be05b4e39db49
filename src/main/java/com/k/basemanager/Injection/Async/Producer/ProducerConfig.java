/*
 * Producer module that hands the Config instance given at construction to the production graph
 * unchanged.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.k.basemanager.Config;

import dagger.producers.ProducerModule;
import dagger.producers.Produces;

@ProducerModule
public class ProducerConfig
{
	public Config mConfig;

	public ProducerConfig(Config config)
	{
		mConfig = config;
	}

	@Produces
	public Config getConfig()
	{
		return mConfig;
	}
}
