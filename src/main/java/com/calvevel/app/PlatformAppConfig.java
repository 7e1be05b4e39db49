/*
 * Holds per-platform app settings, a site id and four boolean flags, loaded from
 * platform_config_app.properties with the lowercase platform name plus a dot as key prefix.
 * getInstance builds one shared instance from the platform stored in preferences. On every call it
 * rereads that preference and reruns load when it differs from the platform last loaded, so
 * callers should fetch the instance each time.
 */
package com.calvevel.app;

import android.content.Context;
import android.util.Log;

import com.calvevel.PropertiesLoader;
import com.calvevel.preference.PreferencesHelper;
import com.calvevel.preference.StringPrefs;

import java.util.Properties;

/**
 * Class to handle app config properties.
 * 
 */
public class PlatformAppConfig {
	private static final String TAG = PlatformAppConfig.class.getSimpleName();
	/**
	 * The relative path of the properties file.
	 */
	private static final String CONFIG_PROPERTIES_FILE_PATH = "res/raw/platform_config_app.properties"; 

	private static PlatformAppConfig instance;
	private final Context mContext;
	private String mCurrentPlatform;
	
	// xiti_siteid, xiti_debug, smartad_prod, smartad_log
	private String mXitiSiteid;
	private boolean mXitiDebug;
	private boolean mSmartadProd;
	private boolean mSmartadLog;

    private boolean mDisplayPlatformName;

	/**
	 * Returns the relative path of the properties file.
	 * 
	 */
    public static String getConfigPropertiesFilePath() {
        // The same file path that load filters by platform prefix.
        return CONFIG_PROPERTIES_FILE_PATH;
    }

    private PlatformAppConfig(Context context, String platform) {
		mContext = context;
		load(platform);
	}

	private void load(String platform) {
		mCurrentPlatform = platform;

		// Example: platform "PROD" reads keys such as "prod.xiti_debug" as "xiti_debug".
		Properties properties = PropertiesLoader.getProperties(mContext, CONFIG_PROPERTIES_FILE_PATH, platform.toLowerCase() + ".");
		
		mXitiSiteid = properties.getProperty("xiti_siteid");
		// Boolean.valueOf yields true only for "true" in any case; a missing key (null) or text
		// such as "yes" gives false.
		mXitiDebug = Boolean.valueOf(properties.getProperty("xiti_debug"));
		mSmartadProd = Boolean.valueOf(properties.getProperty("smartad_prod"));
		mSmartadLog = Boolean.valueOf(properties.getProperty("smartad_log"));
		mDisplayPlatformName = Boolean.valueOf(properties.getProperty("display_platform_name"));
	}

	public static synchronized PlatformAppConfig getInstance(Context context) {
		if(instance == null) {
			String platform = PreferencesHelper.getInstance(context.getApplicationContext()).getString(StringPrefs.PLATFORM);
			instance = new PlatformAppConfig(context.getApplicationContext(), platform);
		}
		
		String platform = PreferencesHelper.getInstance(context.getApplicationContext()).getString(StringPrefs.PLATFORM);
		
		// Reloads in place, so existing holders of the instance see the new platform's values.
		if(!platform.equals(instance.mCurrentPlatform)) {
			Log.d(TAG, "Instance if out of date: " + instance.mCurrentPlatform + "->" + platform + ". Relaoding");
			instance.load(platform);
		}
		
		return instance;
	}

    public String getXitiSiteid() {
        return mXitiSiteid;
    }

    public boolean isXitiDebug() {
        return mXitiDebug;
    }

    public boolean isSmartadProd() {
        return mSmartadProd;
    }

    public boolean isSmartadLog() {
        return mSmartadLog;
    }

    public boolean displayPlatformName() {
        return mDisplayPlatformName;
    }
}
