package com.k.basemanager.OkHttp.Client;

import android.net.Uri;

import com.k.basemanager.Logger;

/**
 * The client of the SDK server's history, with the app's credentials, the client id and the
 * server's base URL. Nothing in this app asks it for a history.
 */
public class HistoryHttpClient
{
	public final String mSecret;
	public final String mAppToken;
	public final String mClientId;
	public final Logger mLogger;
	public final Uri mBaseUrl;
	public final String mUserAgent;

	public HistoryHttpClient(String secret, String appToken, String clientId, Logger logger, Uri baseUrl, String userAgent)
	{
		mSecret = secret;
		mAppToken = appToken;
		mClientId = clientId;
		mLogger = logger;
		mBaseUrl = baseUrl;
		mUserAgent = userAgent;
	}
}
