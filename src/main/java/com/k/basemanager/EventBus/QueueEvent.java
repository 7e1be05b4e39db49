/*
 * Event that carries a queue status string; built without an argument it reports "cancel".
 */
package com.k.basemanager.EventBus;

public class QueueEvent implements EventInterface<String>
{
	public final String _mQueueStatus;

	public QueueEvent()
	{
		_mQueueStatus = "cancel";
	}

	public QueueEvent(String queueStatus)
	{
		_mQueueStatus = queueStatus;
	}

	@Override
	public String getEventData()
	{
		return _mQueueStatus;
	}
}
