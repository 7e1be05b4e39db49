package com.calvevel.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.calvevel.app.util.DataBerriesSQLiteHelper;
import com.calvevel.app.util.DataStorageHelper;
import com.calvevel.app.util.OfflineUtil;
import com.calvevel.utils.BuildUtil;
import com.calvevel.utils.CalvevelTracking;
import com.calvevel.utils.PreferencesHelper;

import java.util.List;

/**
 * Captures an {@link Intent#ACTION_PACKAGE_REPLACED} intent and migrates the app to a new version if required.
 */
public class PackageReplacedReceiver extends BroadcastReceiver {

    /**
     * Sorts below every threshold, so a missing version runs every migration step.
     */
    public static final int NO_VERSION = -1;
    //Clean the preferences
    public static final int PREF_CLEANUP_VERSION = 60874;
    public static final int VERSION_CHECKPOINT_C = 63106;
    public static final int VERSION_CHECKPOINT_D = 6330404;
    public static final int VERSION_CHECKPOINT_E = 6405704;
    //Removal of the DataBerries database
    public static final int DATABERRIES_REMOVAL_VERSION = 6671104;
    public static final int VERSION_CHECKPOINT_G = 7002104;
    public static final int VERSION_CHECKPOINT_H = 7050204;
    public static final int VERSION_CHECKPOINT_I = 7199404;
    //Clear the ambient cache
    public static final int AMBIENT_CACHE_CLEANUP_VERSION = 7429304;
    public static final int VERSION_CODE_MARGIN = 100;

    // Stores the version code of this build, using a distinct code for non-release builds
    public static void saveVersionForBuild(Context context, int versionCode) {
        int currentVersion;
        // Release and non-release builds store different codes.
        if (!BuildUtil.isRelease()) {
            currentVersion = -2090926196;
        } else {
            currentVersion = BuildConfig.VERSION_CODE;
        }
        // Writes only when the stored code differs.
        if (versionCode != currentVersion) {
            PreferencesHelper.getInstance(context).saveApplicationVersion(currentVersion);
        }
    }

    /**
     * Manages preference migration for the indicated version
     *
     * @param context the current Context
     * @param version the version code
     */
    public static void migrateFromVersion(Context context, int version) {
        // Keep the tracking application id across the data wipe
        if (NO_VERSION == version) {
            // The tracking id is read before the wipe and written back after, so it survives the
            // data clear.
            String id = CalvevelTracking.getApplicationId(context);
            DataStorageHelper.clear(context);
            CalvevelTracking.saveApplicationId(context, id);
        }

        // Thresholds are inclusive and checked independently. An install at or below several of
        // them runs each matching step, in this order.
        if (version <= PREF_CLEANUP_VERSION) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.remove("map option card");
            editor.apply();
        }
        if (version <= DATABERRIES_REMOVAL_VERSION) { // Clear DataBerries Database on App Update
            DataBerriesSQLiteHelper.deleteDataBerriesDatabase(context);
        }

        if (version <= AMBIENT_CACHE_CLEANUP_VERSION) { // Clear Ambient Tiles on App Update
            clearAmbientCache(context);
        }

        // Saved last. If a step throws, the old version stays stored and the steps run again on
        // the next update.
        saveVersionForBuild(context, version);
    }

    /**
     * Saves the current version of the package when no version has been registered yet.
     *
     * @param context the current Context
     */
    public static void saveCurrentVersionIfRequired(Context context) {
        PreferencesHelper preferencesHelper = PreferencesHelper.getInstance(context);
        int version = preferencesHelper.getApplicationVersion(NO_VERSION);
        // check if this version is already registered
        if (version == NO_VERSION) {
            // Only written when nothing is stored, so an older stored version is not overwritten
            // before migrateFromVersion reads it.
            preferencesHelper.saveApplicationVersion(BuildConfig.VERSION_CODE);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reacts only to an update of this app's own package.
        if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) && intent.getIntExtra(Intent.EXTRA_UID, 0) == getAppUid(context)) {
            PreferencesHelper preferencesHelper = PreferencesHelper.getInstance(context);
            int version = preferencesHelper.getApplicationVersion(NO_VERSION);
            if (NO_VERSION == version) {
                // Falls back to preferences from the older storage; the result may still be
                // NO_VERSION.
                version = preferencesHelper.restorePreferencesFromOldVersion(NO_VERSION);
            }

            migrateFromVersion(context, version);
        }
    }

    public static void clearAmbientCache(Context context) {
        OfflineUtil.requestCleanAmbientCache(context);
    }

    public static int getAppUid(Context context) {
        // Returns 0 when this package is not in the list.
        List<ApplicationInfo> list = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo app : list) {
            if (app.packageName.equals(context.getPackageName())) {
                return app.uid;
            }
        }
        return 0;
    }
}
