/*
 * Producer module that hands the EventBus instance given at construction to the production graph
 * unchanged.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.google.common.eventbus.EventBus;

import dagger.producers.ProducerModule;
import dagger.producers.Produces;

@ProducerModule
public class ProducerEventBus
{
	public EventBus mBus;

	public ProducerEventBus(EventBus eventBus)
	{
		mBus = eventBus;
	}

	@Produces
	public EventBus getEventBus()
	{
		return mBus;
	}
}
