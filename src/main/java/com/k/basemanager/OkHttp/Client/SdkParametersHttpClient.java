package com.k.basemanager.OkHttp.Client;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.k.basemanager.Config;
import com.k.basemanager.Logger;
import com.k.basemanager.SdkParameter.SdkParameters;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the SDK parameters of this app from the SDK server's "sdk_parameters" path: a JSON array
 * of objects with "key", "type" and "value".
 */
public class SdkParametersHttpClient
{
	public final OkHttpClient mClient = new OkHttpClient();
	public final Logger mLogger;
	public final Config mConfig;

	public SdkParametersHttpClient(@NonNull Logger logger, @NonNull Config config)
	{
		mLogger = logger;
		mConfig = config;
	}

	/** Blocks until the answer comes; absent when the request or its answer fails. */
	public Optional<SdkParameters> getSdkParameters()
	{
		Request request = new Request.Builder()
				.url(AnalyticsHTTPClient.url(mConfig, "sdk_parameters") + "?at=" + mConfig.getAppToken())
				.header("User-Agent", mConfig.getUserAgent())
				.build();
		try (Response response = mClient.newCall(request).execute()) {
			if (!response.isSuccessful()) {
				mLogger.e("SDK parameters failed with status code " + response.code());
				return Optional.absent();
			}
			JSONArray array = new JSONArray(response.body().string());
			SdkParameters parameters = new SdkParameters();
			for (int i = 0; i < array.length(); i++) {
				JSONObject entry = array.getJSONObject(i);
				parameters.add(new SdkParameters.SdkParameterEntry(entry.getString("key"), entry.getString("type"), entry.getString("value")));
			}
			return Optional.of(parameters);
		} catch (IOException | JSONException e) {
			mLogger.e("SDK parameters failed: " + e.getMessage());
			return Optional.absent();
		}
	}
}
