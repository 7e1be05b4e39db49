package com.calvevel.app.util.beacon;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import localserver.BeaconHandler;
import localserver.LocalServerRule;

// The application starts once the SDK's base URL points at the local server, which already keeps the app's parameters.
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BeaconSdkParametersTest {
    static {
        try {
            BeaconHandler.PARAMETERS.put("", new JSONArray("[{key: 'retry_backoff', type: 'float', value: '1,5'},"
                    + " {key: 'dedup_delta', type: 'long', value: '1500'}]"));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Rule
    public final LocalServerRule localServer = new LocalServerRule();

    /** A number the server wrote with a decimal comma is passed over on start; the parameters after it are stored. */
    @Test
    public void parametersAfterAMalformedNumberAreStillStored() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("k_sp", Context.MODE_PRIVATE);
        for (int i = 0; i < 200 && !prefs.contains("com_k_sdk_parameters_last_update"); i++) {
            Thread.sleep(50);
        }
        assertEquals(1500, prefs.getLong("com_k_sdk_parameters_dedup_delta", 0));
    }
}
