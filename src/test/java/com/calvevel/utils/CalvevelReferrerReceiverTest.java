package com.calvevel.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CalvevelReferrerReceiverTest {

    @Test
    public void anInstallReferrerWithALonePercentSignStillReachesTheStatsTracker() {
        Context context = RuntimeEnvironment.getApplication();
        String referrer = "utm_source=newsletter&utm_content=-50%";
        // The manifest declares the receiver; Robolectric matches manifest receivers by action only.
        context.sendBroadcast(new Intent(CalvevelReferrerReceiver.INSTALL_REFERRER_ACTION)
                .putExtra(CalvevelReferrerReceiver.REFERRER_EXTRA, referrer));
        ShadowLooper.idleMainLooper();

        // The AT Internet tracker keeps the referrer for its next hit.
        assertEquals(referrer, context.getSharedPreferences("ATPreferencesKey", Context.MODE_PRIVATE).getString("ATReferrer", null));
    }
}
