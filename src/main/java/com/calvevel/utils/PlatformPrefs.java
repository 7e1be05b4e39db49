package com.calvevel.utils;

import android.content.Context;

import androidx.annotation.NonNull;

public final class PlatformPrefs {
    public static final String PREFS_NAME = "sdkstringprefs";

    /**
     * for backup of the context application
     */
    public final Context context;

    public static final String KEY_PLATFORM = "PLATFORM";

    /**
     * Static, so it is shared by all instances. Only formatPlatform sets it; loadPlatform does
     * not.
     */
    public static String platform = "";
    public static final String DEFAULT_PREFIX = "000";

    public PlatformPrefs(Context context) {
        this.context = context;
    }

    /**
     * Creates a new instance, bound to the application context when there is one.
     **/
    public static synchronized PlatformPrefs getInstance(Context context) {
        // Binding to the application context avoids holding an Activity. The given context is used
        // when there is none. Every call builds a new instance.
        final Context appContext = context.getApplicationContext();
        if (appContext == null) {
            return new PlatformPrefs(context);
        }
        return new PlatformPrefs(appContext);
    }

    public void savePlatform(String stringToBeSaved) {
        // commit() writes synchronously on the calling thread.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_PLATFORM, stringToBeSaved).commit();
    }

    /**
     * Format the given platform
     *
     * @param platformToFormat the platform to format
     * @return the given platform formated
     */
    public String formatPlatform(String platformToFormat) {

        // Replaces the first three characters with DEFAULT_PREFIX: "123456" becomes "000456".
        // Inputs of three characters or fewer give "000", and a null input throws.
        final String platformSuffix = 3 < (platformToFormat.length()) ? platformToFormat.substring(3) : "";
        platform = DEFAULT_PREFIX + platformSuffix;
        return platform;
    }

    public String loadPlatform(@NonNull String defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_PLATFORM, defaultValue);
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * The MID last given to formatPlatform, masked; empty while none was given in this process.
     */
    public String loadMID() {
        return platform;
    }
}
