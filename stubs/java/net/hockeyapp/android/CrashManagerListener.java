/*
 * Stand-in for HockeyApp's crash reporting SDK (net.hockeyapp.android), a retired service: the
 * callbacks of a crash registration. Only the member the app overrides.
 */
package net.hockeyapp.android;

public abstract class CrashManagerListener {

    /** Whether crashes found at start are sent without asking the user. */
    public boolean shouldAutoUploadCrashes() {
        return false;
    }
}
