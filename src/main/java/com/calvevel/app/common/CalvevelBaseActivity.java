/*
 * Base for the app's activities: it applies the theme, records the installed version on first
 * creation, and reports orientation and back presses to the stats code. Each resume and pause is
 * forwarded to the tracking helpers and updates the crash context, which holds the subclass's
 * description listener only while the activity is resumed. Location permission results are
 * resolved here into a single onLocationPermissionResult callback, and all other request codes go
 * to the platform. The static orientation flag is shared by every instance, so only real
 * orientation changes send a stat.
 */
package com.calvevel.app.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.adjust.sdk.Adjust;
import com.beacon.Beacon;
import com.pellenia.DataXYHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.calvevel.app.PackageReplacedReceiver;
import com.calvevel.app.R;
import com.calvevel.app.application.CalvevelAppCenterManager;
import com.calvevel.app.push.PushInAppManager;
import com.calvevel.app.stats.StatsBuilder;
import com.calvevel.app.stats.StatsWrapper;
import com.calvevel.app.util.CrashDescriptionUtils;
import com.calvevel.app.util.MediametrieHelper;
import com.calvevel.utils.Logger;
import com.calvevel.utils.PermissionHelper;

/**
 * Base Activity which must be extended by all Application Activities
 */
public abstract class CalvevelBaseActivity extends AppCompatActivity {

    public static final String TAG = CalvevelBaseActivity.class.getName();

    /**
     * Extra key under which startActivityForResult stores the request code in the launched intent.
     */
    public static final String REQUEST_CODE_EXTRA = TAG + ".RequestCode";

    /**
     * Static, so it holds the last orientation seen by any instance rather than one value per
     * activity.
     */
    public static boolean isPortrait;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views the activity
        // creates.
        setTheme(R.style.cui_CalvevelTheme);

        // If this is the activity first time creation (ie not re-creation)
        if (savedInstanceState == null) {
            // Saves the current application version
            PackageReplacedReceiver.saveCurrentVersionIfRequired(getApplicationContext());
        }

        super.onCreate(savedInstanceState);

        // Save state and send stats
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Orientation state is refreshed on every creation, including re-creation after a
        // configuration change.
        new StatsBuilder()
            .setOrientation(isPortrait)
            .updateStateParameters();
    }

    /**
     * Receives RESULT_OK or RESULT_CANCELED together with the request code, and only for the
     * location request codes.
     */
    public abstract void onLocationPermissionResult(int resultCode, int permissionCode);

    public void lockInAppDisplay(boolean mode) {
        Logger.v((mode ? "locking" : "unlocking") + " AirShip InApp");
        // true locks the in-app display and false unlocks it.
        PushInAppManager.getInstance(this).lockInAppDisplay(mode);
    }

    /**
     * Check if Google Play Services is available on this device
     * @param context the Context
     * @return true if Google Play Services is available, false otherwise
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context.getApplicationContext());
        // Any result other than SUCCESS counts as unavailable.
        return resultCode == ConnectionResult.SUCCESS;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return the newest intent
        // instead of the launch intent.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        Adjust.onResume();
        MediametrieHelper.onResume(this);
        // Registers this activity's crash description listener while resumed; onPause clears it by
        // passing null.
        CalvevelAppCenterManager.updateContextData(this, getCrashDescriptionListener());
    }

    @Override
    public void onPause() {
        // Tracking is paused before super.onPause, the reverse of onResume, where it runs after
        // super.
        Adjust.onPause();
        MediametrieHelper.onPause(this);
        CalvevelAppCenterManager.updateContextData(this, null);
        super.onPause();
    }

    /**
     * {@inheritDoc}
     * Handles the location permission request codes (100 and 102): when a location permission is granted,
     * notifies {@link DataXYHelper} and {@link Beacon}
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link android.content.pm.PackageManager#PERMISSION_GRANTED}
     *                     or {@link android.content.pm.PackageManager#PERMISSION_DENIED}. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Location results are handled here and never reach super; without Play Services no
        // callback is made at all.
        if (requestCode == PermissionHelper.LOCATION_REQUEST_CODE || requestCode == PermissionHelper.BACKGROUND_LOCATION_REQUEST_CODE) {
            if (isGooglePlayServicesAvailable(getApplicationContext())) {
                // Counts as granted when the helper accepts the grant results for this code, or
                // when fine or coarse location is granted in this result.
                boolean isFineOrBackgroundPermissionGranted = PermissionHelper.isPermissionGranted(requestCode, PermissionHelper.LOCATION_REQUEST_CODE, grantResults)
                        || LocationUtilQ.INSTANCE.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, permissions, grantResults)
                        || LocationUtilQ.INSTANCE.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION, permissions, grantResults);
                // A background permission that is already held also counts as success, even when
                // nothing was granted in this request.
                boolean hasBackgroundPermission = LocationUtilQ.INSTANCE.checkForBackgroundLocationPermission(this);

                if(!isFineOrBackgroundPermissionGranted && !hasBackgroundPermission){
                    onLocationPermissionResult(RESULT_CANCELED, requestCode);

                    // shouldShowRequestPermissionRationale exists only from API 23 onwards.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        int index = LocationUtilQ.INSTANCE.indexOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION, permissions);
                        if (index >= 0) {
                            boolean isBackgroundPermissionGranted = LocationUtilQ.INSTANCE.isPermissionGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION, permissions, grantResults);
                            if (!isBackgroundPermissionGranted) {
                                // When the system would not show a rationale after this denial,
                                // the user is offered the app settings dialog instead of another
                                // request.
                                boolean mustShowRequestPermissionAgain = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

                                if (!mustShowRequestPermissionAgain) {
                                    LocationUtilQ.INSTANCE.displayOpenAppSettingsDialog(this);
                                }
                            }
                        }
                    }
                }
                else {
                    // Permission has been granted
                    DataXYHelper.INSTANCE.onRequestPermissionsResult(this);
                    // Notify Beacon also
                    Beacon.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
                    // The success callback comes only after both helpers have been notified.
                    onLocationPermissionResult(RESULT_OK, requestCode);
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Nullable
    public abstract CrashDescriptionUtils.CrashDescriptionListener getCrashDescriptionListener();

    @Override
    public final void onResumeFragments() {
        // Fragments are not resumed once the activity is finishing; the method is final so
        // subclasses keep this check.
        if (isFinishing()) {
            return;
        }
        super.onResumeFragments();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.i("Saving instance state");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The code is written into the caller's intent object, so the intent must not be null and
        // it keeps the extra if it is reused.
        intent.putExtra(REQUEST_CODE_EXTRA, requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        boolean isNewConfigPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

        // The stat is sent only when the orientation really changes, e.g. portrait to landscape,
        // and not on other configuration changes.
        if (isNewConfigPortrait != isPortrait) {
            isPortrait = isNewConfigPortrait;
            new StatsBuilder()
                .setOrientation(isPortrait)
                .sendClickStat(isPortrait ? R.id.orientation_changed_portrait : R.id.orientation_changed_landscape);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Recorded after the platform has handled the back press.
        StatsWrapper.INSTANCE.backStatPageContext();
    }
}
