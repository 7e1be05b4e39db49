/*
 * Holds the service URLs for one platform, read from a bundled properties file whose keys are
 * prefixed with the lowercase platform name. getInstance builds one shared instance from the
 * platform string stored in preferences. On every call it rereads that preference and, if it
 * changed, reloads all URLs into the same object through load. A platform switch therefore takes
 * effect only at the next getInstance call, and a URL string copied out earlier keeps its old
 * value. Any key absent for that platform leaves its getter returning null.
 */
package com.calvevel;

import android.content.Context;
import android.util.Log;

import com.calvevel.preference.PreferencesHelper;
import com.calvevel.preference.StringPrefs;

import java.util.Properties;

/**
 * Class to handle different platform config like production, staging, pprod
 * 
 */
public class PlatformConfig {
	private static final String TAG = PlatformConfig.class.getSimpleName();
	/**
	 * The relative path of the properties file.
	 */
	private static final String CONFIG_PROPERTIES_FILE_PATH = "res/raw/platform_config.properties";

	/**
	 * Created and reloaded only inside the synchronized getInstance.
	 */
	private static PlatformConfig instance;
	/**
	 * Always the application context (see getInstance), so holding it does not tie the singleton
	 * to an activity.
	 */
	private final Context mContext;
	/**
	 * Platform string passed to the last load; getInstance compares against it to decide on a
	 * reload.
	 */
	private String mCurrentPlatform;

	String mUrlPanoramic;
	String mUrlPanoramicPreview;
	String mUrlConfiguration;
	String mUrlCrashlogs;
	String mUrlLocationByQuery;
	String mUrlLocationByCoordinate;
	String mUrlMenuAndCategories;
	String mUrlPoiById;
	String mUrlPoisByApp;
	String mUrlPoisByRubricId;
	String mUrlPoisByThematicId;
	String mUrlRoute;
	String mUrlSuggestion;
	String mUrlTile;
	String mUrlTileTornik;

	/**
	 * Enum containing the available platforms defined in the properties file.
	 * 
	 */
	public static enum Platform {
		/**
		 * load takes a plain string, not this enum; a name such as PROD becomes the key prefix
		 * "prod.".
		 */
		LOCAL, SNAP, RECETTE, PPROD, PROD
	}

	private PlatformConfig(Context context, String platform) {
		mContext = context;
		load(platform);
	}

	/**
	 * Overwrites every URL field from the filtered properties, so values from a previous platform
	 * never survive a reload.
	 */
	private void load(String platform) {
		mCurrentPlatform = platform;

		// Example: platform "PPROD" gives prefix "pprod.", so a file key "pprod.url_route" arrives
		// here as "url_route".
		Properties properties = PropertiesLoader.getProperties(mContext,
				CONFIG_PROPERTIES_FILE_PATH, platform.toLowerCase() + ".");

		mUrlPanoramic = properties.getProperty("url_panoramic");
		mUrlPanoramicPreview = properties.getProperty("url_panoramic_preview");
		mUrlConfiguration = properties.getProperty("url_configuration");
		mUrlCrashlogs = properties.getProperty("url_crashlogs");
		mUrlLocationByQuery = properties.getProperty("url_location_by_query");
		mUrlLocationByCoordinate = properties
				.getProperty("url_location_by_coordinate");
		mUrlMenuAndCategories = properties
				.getProperty("url_menu_and_categories");
		mUrlPoiById = properties.getProperty("url_poi_by_id");
		mUrlPoisByApp = properties.getProperty("url_pois_by_app");
		mUrlPoisByRubricId = properties.getProperty("url_pois_by_rubric_id");
		mUrlPoisByThematicId = properties
				.getProperty("url_pois_by_thematic_id");
		mUrlRoute = properties.getProperty("url_route");
		mUrlSuggestion = properties.getProperty("url_suggestion");
		mUrlTile = properties.getProperty("url_tile");
		mUrlTileTornik = properties.getProperty("url_tile_tornik");
	}

	/**
	 * Synchronized so creation and reload cannot interleave between two callers.
	 */
	public static synchronized PlatformConfig getInstance(Context context) {
		if (instance == null) {
			String platform = PreferencesHelper.getInstance(
					context.getApplicationContext()).getString(
					StringPrefs.PLATFORM);
			instance = new PlatformConfig(context.getApplicationContext(),
					platform);
		}

		// Read again even right after creation; on that first call it matches mCurrentPlatform, so
		// no second load happens.
		String platform = PreferencesHelper.getInstance(
				context.getApplicationContext()).getString(
				StringPrefs.PLATFORM);

		if (!platform.equals(instance.mCurrentPlatform)) {
			Log.d(TAG, "Instance if out of date: " + instance.mCurrentPlatform
					+ "->" + platform + ". Reloading");
			// Reloads in place, so every holder of the instance sees the new platform's URLs.
			instance.load(platform);
		}

		return instance;
	}

	/**
	 * Each getter returns the value from the most recent load.
	 */
	public String getUrlPanoramic() {
		return mUrlPanoramic;
	}

	public String getUrlPanoramicPreview() {
		return mUrlPanoramicPreview;
	}

	public String getUrlConfiguration() {
		return mUrlConfiguration;
	}

	public String getUrlCrashlogs() {
		return mUrlCrashlogs;
	}

	public String getUrlLocationByQuery() {
		return mUrlLocationByQuery;
	}

	public String getUrlLocationByCoordinate() {
		return mUrlLocationByCoordinate;
	}

	public String getUrlMenuAndCategories() {
		return mUrlMenuAndCategories;
	}

	public String getUrlPoiById() {
		return mUrlPoiById;
	}

	public String getUrlPoisByApp() {
		return mUrlPoisByApp;
	}

	public String getUrlPoisByRubricId() {
		return mUrlPoisByRubricId;
	}

	public String getUrlPoisByThematicId() {
		return mUrlPoisByThematicId;
	}

	public String getUrlRoute() {
		return mUrlRoute;
	}

	public String getUrlSuggestion() {
		return mUrlSuggestion;
	}

	public String getUrlTile() {
		return mUrlTile;
	}

	public String getUrlTileTornik() {
		return mUrlTileTornik;
	}
}
