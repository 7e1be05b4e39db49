/*
 * Stand-in for HockeyApp's crash reporting SDK (net.hockeyapp.android): the service is retired and
 * the app's ids are placeholders, which the served SDK refuses. Registration reports nothing.
 */
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {

    public static void register(Context context, String appIdentifier, CrashManagerListener listener) {
    }
}
