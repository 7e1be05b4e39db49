package com.calvevel.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.calvevel.app.sharedpreferences.CSharedPreferences;

/**
 * A helper to compare the previous app version code to the current one.
 * It is meant to detect new versions of the app.
 */
public class AppVersionCode {
	
    /**
     * Compare previous and current app version code to detect an update
     * Always saves the current version code.
     *
     * @param context the {@link Context}
     * @return true if the application is an update
     */
    public static boolean isAppUpdate(Context context){
    	//Get current and stored version codes
    	int currentVersionCode = getCurrent(context);
    	// -1 means no code is stored yet: the first run, or a run after AppReset cleared the
    	// preference files.
    	int previousVersionCode = get(context);

        //Affect
        put(context, currentVersionCode);

    	// With 12 stored and 13 installed this returns true. With -1 stored it returns true, even
    	// when the current code is also -1.
    	if ((currentVersionCode != previousVersionCode) || (previousVersionCode == -1)) {
            return true;
    	}
    	else {
            return false;
    	}

    }

    /**
     * Get the current app version code.
     * @param context the {@link Context}
     * @return current app version code
     */
    private static int getCurrent(Context context){
        // Stays -1 if the package lookup fails.
        int currentVersionCode = -1;

        try {
            currentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
        }
        return currentVersionCode;
    }

    /**
     * Store the current application version code.
     * @param context the {@link Context}
     * @param new_version_code new version code to store
     */
    private static void put(Context context, int new_version_code){
        SharedPreferences settings = context.getSharedPreferences(CSharedPreferences.SharedPrefFile.APP_VERSION_CODE.toString(),
                        0);
        //Change the value
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(CSharedPreferences.SharedPrefKey.VERSION_CODE.toString(), new_version_code);

        //Save file
        editor.commit();
    }

    private static int get(Context context){
        SharedPreferences settings = context.getSharedPreferences( CSharedPreferences.SharedPrefFile.APP_VERSION_CODE.toString(), 0);

        //Get int stored after previous affect
        return settings.getInt(CSharedPreferences.SharedPrefKey.VERSION_CODE.toString(), -1);
    }
}
