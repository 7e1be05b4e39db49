// Stand-in for the ad4screen (Accengage) SDK's logger (com.ad4screen.sdk.Log), not served by the registries here.
package com.ad4screen.sdk;

public class Log {
    private static final String TAG = "A4S";

    public static void debug(String message) {
        android.util.Log.d(TAG, message);
    }
}
