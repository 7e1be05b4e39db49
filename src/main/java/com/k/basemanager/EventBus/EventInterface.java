package com.k.basemanager.EventBus;

/**
 * An event posted on the SDK's event bus, carrying one value.
 */
public interface EventInterface<T>
{
	T getEventData();
}
