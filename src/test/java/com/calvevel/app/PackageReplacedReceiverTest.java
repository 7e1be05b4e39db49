/*
 * Sends a package-replaced broadcast over a stored old version and checks what the receiver leaves
 * in preferences. The setup saves 60000 as the application version and sets a "map option card"
 * flag. After the broadcast the flag must be gone, and the stored version must be 22040411.
 */
package com.calvevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.calvevel.utils.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PackageReplacedReceiverTest {

    @Test
    public void updateFromAnOldVersionCleansItsPreferencesAndStoresThisVersion() {
        Context context = RuntimeEnvironment.getApplication();
        PreferencesHelper.getInstance(context).saveApplicationVersion(60000);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("map option card", true).commit();

        // The extra carries this app's own uid, as getAppUid returns it.
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED)
                .putExtra(Intent.EXTRA_UID, PackageReplacedReceiver.getAppUid(context));
        // The manifest declares the receiver; Robolectric matches manifest receivers by action only.
        context.sendBroadcast(replaced);
        // The receiver runs on the main looper, and idling it delivers the broadcast before
        // preferences are read.
        ShadowLooper.idleMainLooper();

        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("map option card"));
        // NO_VERSION is only the fallback, so a version that was never written fails the
        // comparison instead of throwing.
        assertEquals(22040411, PreferencesHelper.getInstance(context).getApplicationVersion(PackageReplacedReceiver.NO_VERSION));
    }
}
