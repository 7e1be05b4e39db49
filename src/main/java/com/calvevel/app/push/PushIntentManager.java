/*
 * Reads a push parameter from an intent. It takes the AD4Screen push payload bundle from the
 * extras and returns the first key that PushKey recognises, paired with that key's string value.
 * The result is null when there are no extras, no payload bundle or no known key.
 */
package com.calvevel.app.push;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Set;

public class PushIntentManager {
    private static final String TAG = PushIntentManager.class.getSimpleName();

    public static PushParameter extractPushParameterFromMainActivity(Intent intent) {
        Bundle intentExtras = intent.getExtras();

        PushParameter pushParameter = null;

        if (intentExtras != null) {
            Log.d(TAG, "extractPushParameterFromMainActivity");

            final Bundle extraBundle = intentExtras.getBundle("com.ad4screen.sdk.extra.GCM_PAYLOAD");

            pushParameter = extractPushParameterFromBundle(extraBundle);
        }

        return pushParameter;
    }

    private static PushParameter extractPushParameterFromBundle(Bundle extraBundle) {
        PushParameter pushParameter = null;

        if(extraBundle != null) {
            pushParameter = fetchFirstKnownPushKey(extraBundle);
        }

        return pushParameter;
    }

    private static PushParameter fetchFirstKnownPushKey(Bundle extraBundle) {
        final Set<String> pushExtraKeySet = extraBundle.keySet();

        PushParameter out = null;

        // Only the first known key met in the key set is used, because the loop breaks after it.
        for (String key : pushExtraKeySet) {
            // Clean Ad4Screen extra key to (keep the same key whatever it is passed through the command line or
            //  through the AD4Screen console).
            String lowerCaseKey = key.trim().toLowerCase();

            if (PushKey.containsKey(lowerCaseKey)) {
                PushKey pushKey = PushKey.valueFromKey(lowerCaseKey);
                String pushValue = extraBundle.getString(key);

                out = new PushParameter(pushKey, pushValue);

                Log.d(TAG, "Push intent parameter: key = \"" + key + "\", lowerCase = \"" + pushKey.getKey() + "\", value = \"" + pushValue + "\".");

                break;
            }
        }

        return out;
    }
}
