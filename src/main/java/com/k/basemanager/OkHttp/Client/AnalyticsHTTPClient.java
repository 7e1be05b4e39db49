package com.k.basemanager.OkHttp.Client;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.k.basemanager.Analytics.KEvent;
import com.k.basemanager.Config;
import com.k.basemanager.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * Posts analytics events, as one JSON array, to the SDK server's "analytics" path.
 */
public class AnalyticsHTTPClient
{
	public interface AnalyticsHttpClientListener
	{
		/** errorData holds "error" (the message) and "status_code" (0 when no response came). */
		void onError(Map errorData);

		void onResponse(Integer responseCode);
	}

	/**
	 * The system property that points the SDK at another server, as the start command and the
	 * tests do for the local one; without it the Config's base URL is used.
	 */
	public static final String BASE_URL_PROPERTY = "com.k.baseUrl";

	static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

	public final OkHttpClient mClient = new OkHttpClient();
	public final Logger mLogger;
	public final Config mConfig;

	public AnalyticsHTTPClient(@NonNull Logger logger, @NonNull Config config)
	{
		mLogger = logger;
		mConfig = config;
	}

	/** The SDK server's URL for this path. */
	static String url(Config config, String path)
	{
		String base = System.getProperty(BASE_URL_PROPERTY);
		return (base != null ? Uri.parse(base) : config.getBaseUrl()).buildUpon().appendPath(path).build().toString();
	}

	public void postAnalytics(@NonNull Set<KEvent> events, @NonNull AnalyticsHttpClientListener listener)
	{
		JSONArray body = new JSONArray();
		for (KEvent event : events) {
			body.put(event.getJSON());
		}
		Request request = new Request.Builder()
				.url(url(mConfig, "analytics"))
				.header("User-Agent", mConfig.getUserAgent())
				.post(RequestBody.create(body.toString(), JSON))
				.build();
		mClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(@NonNull Call call, @NonNull IOException e) {
				listener.onError(error(String.valueOf(e.getMessage()), 0));
			}

			@Override
			public void onResponse(@NonNull Call call, @NonNull Response response) {
				int code = response.code();
				response.close();
				if (response.isSuccessful()) {
					listener.onResponse(code);
				} else {
					listener.onError(error(response.message(), code));
				}
			}
		});
	}

	private static Map error(String message, int statusCode)
	{
		Map<String, Object> data = new HashMap<>();
		data.put("error", message);
		data.put("status_code", statusCode);
		return data;
	}
}
