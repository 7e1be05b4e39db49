/*
 * Reads a properties resource through the context's class loader. It returns a new Properties
 * holding only the entries whose keys start with the given prefix, with that prefix removed. An
 * IOException is logged and yields whatever was filtered so far.
 */
package com.calvevel;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class PropertiesLoader {
	private static final String TAG = PropertiesLoader.class.getSimpleName();

	public static Properties getProperties(Context context,
			String configPropertiesFilePath, String platformPrefix) {
		// Built before the try, so the method returns an object even when loading fails.
		Properties filtered = new Properties();

		InputStream is = null;
		try {
			is = context.getClassLoader().getResourceAsStream(
					configPropertiesFilePath);
			Properties properties = new Properties();
			properties.load(is);
			Log.d(TAG, "The properties are now loaded:" + properties);

			// keep only the keys of the requested platform, without their prefix
			for (Map.Entry<Object, Object> entry : properties.entrySet()) {
				String key = (String) entry.getKey();
				// Example with prefix "prod.": "prod.url_tile" is kept as "url_tile", while
				// "recette.url_tile" is dropped.
				if (key.startsWith(platformPrefix)) {
					Log.v(TAG, "Adding:" + key.substring(platformPrefix.length())
							+ " / " + entry.getValue());
					filtered.put(key.substring(platformPrefix.length()),
							(String) entry.getValue());
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "Cannot load properties", e);
		} finally {
			// The stream is closed in finally on both paths, and a close failure is only logged.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				Log.w(TAG, "Cannot close stream", e);
			}
		}
		return filtered;
	}
}
