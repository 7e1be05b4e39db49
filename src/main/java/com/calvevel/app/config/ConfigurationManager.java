/*
 * Fetches the remote configuration as soon as an instance is built. It uses the response to fire a
 * one-off background GET to the Mediametrie URL it contains, then records in private preferences
 * that this call was made. The constructor hands a configuration request to the resource manager,
 * whose success callback runs handleConfiguration, and the nested runnable does the network work
 * on its own thread. Two static helpers write boolean flags to preference files and can be called
 * without an instance.
 */
package com.calvevel.app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calvevel.PlatformConfig;
import com.calvevel.app.sharedpreferences.CSharedPreferences;
import com.calvevel.preference.PreferencesHelper;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.ConfigurationRequestProtos;
import com.calvevel.resource.proto.ConfigurationResponseProtos;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ConfigurationManager{
	private static final String TAG = "ConfigurationManager";

	public ConfigurationManager(final Context context, final ResourceManager resourceManager) {
		PreferencesHelper conf = PreferencesHelper.getInstance(context); 
		// The request is built from the platform's configuration URL and a request builder with no
		// fields set, with the preferences helper passed along to the factory.
		ResourceRequest request = ResourceRequest.ResourceRequestProtoFactory(Resource.ResourceType.CONFIGURATION_RESPONSE, PlatformConfig.getInstance(context).getUrlConfiguration(), ConfigurationRequestProtos.ConfigurationRequest.newBuilder(), conf);
		resourceManager.getByCallback(context, request, new OnResource<ConfigurationResponseProtos.ConfigurationResponse>() {
			@Override
			public void onNewResource(String resName, ResourceRequest request, ConfigurationResponseProtos.ConfigurationResponse res) {
				handleConfiguration(context, resourceManager, res);
			}

			// Errors are ignored here, so on failure no Mediametrie call is made and the stored
			// flag keeps its previous value.
			@Override
			public void onResourceError(String resName, ResourceRequest request, Exception exception) {
			}
		});
	}
	
	private void handleConfiguration(final Context context, final ResourceManager resourceManager, final ConfigurationResponseProtos.ConfigurationResponse config) {
		MediaMetrieRequest.start(config.getMediametrieURL());
		// The flag is set right after the thread starts, before the request completes, so it
		// records that the call was launched, not that it succeeded.
		setMediametriePreference(context, true);
	}

	public static void setMediametriePreference(Context context, boolean value) {
		SharedPreferences pref = context.getSharedPreferences(CSharedPreferences.SharedPrefFile.MEDIAMETRIE.toString(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(CSharedPreferences.SharedPrefKey.MEDIAMETRIE_CALL_IS_DONE.toString(), value);
		// commit writes synchronously and blocks the calling thread until the preference file is
		// saved.
		edit.commit();
	}
	
	public static void setForceTrafficValuePreference(Context context, boolean value) {
		SharedPreferences pref = context.getSharedPreferences(CSharedPreferences.SharedPrefFile.map_parameters.toString(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(CSharedPreferences.SharedPrefKey.FORCE_TRAFFIC_LAYER.toString(), value);
		edit.commit();
	}
	
	private static class MediaMetrieRequest implements Runnable {

		private String mUrl;
		
		public MediaMetrieRequest(String url) {
			mUrl = url;
		}
		
		public static void start(String url) {
			MediaMetrieRequest r = new MediaMetrieRequest(url);
	        Thread t = new Thread(r);
	        t.start();
		}
		
		@Override
		public void run() {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(mUrl);
			HttpResponse responseGet = null;
			// Execute HTTP Get Request
			try {
				responseGet = httpclient.execute(httpget);

				// Only a 200 status is logged; other statuses and any exception end the request
				// without a retry.
				if (responseGet.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					Log.i(TAG, "mediametrie request sended");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// responseGet stays null when execute throws, hence the check; the entity is
				// consumed before the connection manager is shut down so its connection is
				// released.
				if (responseGet != null) {
					try {
						responseGet.getEntity().consumeContent();
					} catch (IOException e) {
						Log.e(TAG, "Cannot consume content", e);
					}
				}
				httpclient.getConnectionManager().shutdown();
			}
		}
		
	}
}
