/*
 * Event that carries a network status string; built without an argument it reports "network_down".
 */
package com.k.basemanager.EventBus;

public class NetworkEvent implements EventInterface<String>
{
	public final String _mNetworkStatus;

	public NetworkEvent()
	{
		_mNetworkStatus = "network_down";
	}

	public NetworkEvent(String networkStatus)
	{
		_mNetworkStatus = networkStatus;
	}

	@Override
	public String getEventData()
	{
		return _mNetworkStatus;
	}
}
