package com.calvevel.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * A class extending android {@link Application} which contains static
 * information accessible by all the application.
 * 
 */
public class CalvevelApp extends Application {

    /**
     * Calvevel token in TestFlight
     */
    private static final String CALVEVEL_TESTFLIGHT_APP_TOKEN = "YOUR_TESTFLIGHT_APP_TOKEN";

    /**
     * Returns "" when the package lookup fails. Otherwise returns the manifest's versionName,
     * which may be null if none is declared.
     */
    public static String getVersionName(Context context) {

        PackageInfo packageInfo;
        String strVersion = "";
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            strVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return strVersion;
    }
}
