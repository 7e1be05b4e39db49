/*
 * Event that carries a consent flag as a string; built without an argument it reports "no".
 */
package com.k.basemanager.EventBus;

public class PrivacyEvent implements EventInterface<String>
{
	public final String _mConsentEnabled;

	public PrivacyEvent()
	{
		_mConsentEnabled = "no";
	}

	public PrivacyEvent(String consentEnabled)
	{
		_mConsentEnabled = consentEnabled;
	}

	@Override
	public String getEventData()
	{
		return _mConsentEnabled;
	}
}
